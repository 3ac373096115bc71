package ixlavik.ui.fiteditor.effectcolumn

/**
 * A zero bonus gives null, and colour is applied only in cell display.
 */
internal fun ModuleEffectSourcesTargetingRangeBonusValue(
    percentage: Double,
    isCellDisplay: Boolean
): String? = percentage.asStandardPercentageNullIfZero(applyColour = isCellDisplay, showPlusSign = true)
