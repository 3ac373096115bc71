/*
 * Formats a damage type's share, a fraction from 0 to 1, as a whole percentage, e.g. 0.25 as 25%;
 * zero gives null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asPercentage

internal object DroneDamageTypeProportionFormat : (Double, Boolean) -> String? {
    override fun invoke(value: Double, isCell: Boolean): String? =
        when (value) {
            0.0 -> null
            else -> (value * 100).asPercentage(decimalPlaces = 0)
        }
}
