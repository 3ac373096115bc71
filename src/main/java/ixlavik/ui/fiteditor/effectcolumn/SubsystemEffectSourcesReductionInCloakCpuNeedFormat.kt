/*
 * Converts a multiplier to a percentage change (0.5 gives -50) and formats it, passing the
 * cell-display flag.
 */
package ixlavik.ui.fiteditor.effectcolumn

internal object SubsystemEffectSourcesReductionInCloakCpuNeedFormat: Function2<Double, Boolean, String?> by {
    value, isCellDisplay ->
    val percentage = 100 * (value - 1)
    
    percentage.asStandardPercentageNullIfZero(isCellDisplay, true)
}
