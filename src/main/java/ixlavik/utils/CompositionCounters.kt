package ixlavik.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Defaults to null so code outside ProvideCompositionCounters sees no counters; static, so
 * changing the provided value recomposes the whole subtree.
 */
val LocalCompositionCounters = staticCompositionLocalOf<CompositionCounters?> { null }

@Composable
fun ProvideCompositionCounters(
    compositionCounters: CompositionCounters,
    content: @Composable () -> Unit,
) {
    // Only content sees these counters.
    CompositionLocalProvider(
        LocalCompositionCounters provides compositionCounters,
        content = content,
    )
}

/**
 * Counts the recompositions of the composables that report them, by their tags, for tests.
 */
class CompositionCounters {

    private val countByTag = mutableMapOf<String, Int>()

    fun recomposed(tag: String) {
        countByTag[tag] = (countByTag[tag] ?: 0) + 1
    }

    companion object {

        /**
         * Reports a recomposition of the composable with the tag to the counters provided, if any.
         */
        @Composable
        fun recomposed(tag: String) {
            LocalCompositionCounters.current?.recomposed(tag)
        }
    }
}
