/*
 * Formats a drone capacity value as text, optionally with units.
 */
package ixlavik.ui.fiteditor

import eve.data.asDroneCapacity

internal object DroneCapacityTitle : (Int, Boolean) -> String {

    override fun invoke(value: Int, withUnits: Boolean): String = value.asDroneCapacity(withUnits)

}
