/*
 * Formats neutralized energy per second unabbreviated, ignoring the cell flag; it is never null,
 * so zero still shows.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asCapacitorEnergyPerSecond

internal object DroneEnergyNeutralizedPerSecondFormat : (Double, Boolean) -> String {
    override fun invoke(value: Double, isCell: Boolean): String =
        value.asCapacitorEnergyPerSecond(
            abbreviate = false
        )
}
