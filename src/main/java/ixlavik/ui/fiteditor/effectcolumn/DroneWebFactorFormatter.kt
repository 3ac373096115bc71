package ixlavik.ui.fiteditor.effectcolumn

/**
 * Shown as a percentage; withSign becomes alwaysSign, isCellDisplay passes through.
 */
internal object DroneWebFactorFormatter {
    operator fun invoke(
        value: Double,
        withSign: Boolean,
        isCellDisplay: Boolean,
    ) = value.asStandardPercentage(isCellDisplay, alwaysSign = withSign)
}
