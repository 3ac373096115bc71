package ixlavik.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

fun Color.multiplyBrightness(factor: Float): Color {
    val argb = toArgb()
    val alpha = (argb shr 24) and 0xFF
    val hsb = FloatArray(3)
    java.awt.Color.RGBtoHSB((argb shr 16) and 0xFF, (argb shr 8) and 0xFF, argb and 0xFF, hsb)
    // Capped at 1, the top of HSB brightness; e.g. 0.8 × 1.5 gives 1.0.
    hsb[2] = (hsb[2] * factor).coerceAtMost(1F)
    // HSBtoRGB always sets the alpha bits to 0xFF, so they are masked out before restoring the original alpha
    val rgb = java.awt.Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) and 0xFFFFFF
    return Color(rgb or (alpha shl 24))
}

/**
 * Clamped at 0, so a factor above 1 gives zero brightness.
 */
fun Color.darker(factor: Float = 0.1F) = multiplyBrightness((1 - factor).coerceAtLeast(0F))
fun Color.brighter(factor: Float = 0.1F) =  multiplyBrightness(1 + factor)
