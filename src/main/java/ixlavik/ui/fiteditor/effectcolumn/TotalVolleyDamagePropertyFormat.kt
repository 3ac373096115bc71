/*
 * Turns a damage value into display text through asDamage, forwarding the cell-display flag.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDamage

internal object TotalVolleyDamagePropertyFormat : (Double, Boolean) -> String? {

    override fun invoke(value: Double, isCell: Boolean): String? {
        return value.asDamage(isCell)
    }
}
