/*
 * Formats drone ECM strength as sensor strength, ignoring the cell flag.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

internal object DroneEcmStrengthFormat : (Double, Boolean) -> String? {
    override fun invoke(value: Double, isCell: Boolean): String? =
        value.asSensorStrength()
}
