/*
 * Wraps isSensorDampeningDrone as a singleton predicate that answers true or false for each
 * DroneType.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isSensorDampeningDrone

internal object SensorDampeningDroneFilter : (DroneType) -> Boolean {
    override fun invoke(droneType: DroneType): Boolean = isSensorDampeningDrone(droneType)
}
