/*
 * Formats drone DPS; the cell flag is passed on to the formatter.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDps

internal object DroneDpsFormat : (Double, Boolean) -> String? {
    override fun invoke(value: Double, isCell: Boolean): String? =
        value.asDps(isCell)
}
