package ixlavik.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import org.jetbrains.skia.Font

/**
 * The metrics of a font, in px.
 */
class FontMetrics(val xHeight: Float)

/**
 * The metrics of the default typeface at the size of [style] (14sp if it has none), at the local density.
 */
@Composable
fun rememberLocalFontMetrics(style: TextStyle): State<FontMetrics> {
    val density = LocalDensity.current
    /**
     * Falls back to 14sp when the style leaves the font size unspecified.
     */
    val fontSize = style.fontSize.takeIf { it.isSpecified } ?: 14.sp
    /**
     * Recomputed only when the size or density changes, and each recompute makes a new State
     * object.
     */
    return remember(fontSize, density) {
        // For example, 14sp at density 2 and font scale 1 gives 28 px.
        val sizePx = with(density) { fontSize.toPx() }
        // A null typeface means Skia's default typeface, not the style's font family.
        mutableStateOf(FontMetrics(Font(null, sizePx).metrics.xHeight))
    }
}
