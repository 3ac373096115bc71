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
