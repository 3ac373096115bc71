/*
 * Formats a drone cycle duration in seconds; the cell flag is ignored.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec

internal object DroneDurationFormat : (Double, Boolean) -> String? {
    override fun invoke(value: Double, isCell: Boolean): String? =
        value.asTimeSec()
}
