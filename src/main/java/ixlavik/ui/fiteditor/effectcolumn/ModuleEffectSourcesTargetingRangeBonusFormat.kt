package ixlavik.ui.fiteditor.effectcolumn

/**
 * A zero bonus gives null; a cell shows the percentage without decimals.
 */
internal fun ModuleEffectSourcesTargetingRangeBonusFormat(
    percentage: Double,
    isCellDisplay: Boolean
): String? = percentage.asStandardPercentageNullIfZero(isCellDisplay = isCellDisplay, withSign = true)
