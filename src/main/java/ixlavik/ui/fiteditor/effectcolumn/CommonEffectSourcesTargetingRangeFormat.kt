/*
 * Formats a targeting range as a distance, passing explicitSign on as withSign.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistance

internal object CommonEffectSourcesTargetingRangeFormat : (Double, Boolean) -> String {

    override fun invoke(value: Double, explicitSign: Boolean): String {
        return value.asDistance(withSign = explicitSign)
    }
}
