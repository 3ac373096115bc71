package ixlavik.ui.fiteditor.effectcolumn

/**
 * Shown as a percentage; withSign and isCellDisplay pass through.
 */
internal object DroneWebFactorFormatter {
    operator fun invoke(
        value: Double,
        withSign: Boolean,
        isCellDisplay: Boolean,
    ) = value.asStandardPercentage(isCellDisplay, withSign = withSign)
}
