/*
 * Formats targeting range dampening through asStandardPercentage, passing the cell-display flag
 * and explicitSign, in that order.
 */
package ixlavik.ui.fiteditor.effectcolumn

internal object CommonEffectSourcesTargetingRangeDampeningFormat : (Double, Boolean, Boolean) -> String {

    override fun invoke(value: Double, explicitSign: Boolean, isCellDisplay: Boolean): String {
        return value.asStandardPercentage(isCellDisplay, explicitSign)
    }
}
