/*
 * Formats neutralized capacitor energy unabbreviated; it never returns null, so zero still shows.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asCapacitorEnergy

internal object DroneEnergyNeutralizedFormat : (Double, Boolean) -> String {
    override fun invoke(value: Double, isCell: Boolean): String =
        value.asCapacitorEnergy(
            abbreviate = false
        )
}
