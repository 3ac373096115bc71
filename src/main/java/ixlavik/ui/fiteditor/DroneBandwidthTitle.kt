/*
 * Formats a drone bandwidth value as text, with or without units.
 */
package ixlavik.ui.fiteditor

import eve.data.asDroneBandwidth

internal object DroneBandwidthTitle : (Double, Boolean) -> String {

    override fun invoke(value: Double, withUnits: Boolean): String = value.asDroneBandwidth(withUnits)

}
