/*
 * Exposes isEcmDrone as a singleton predicate over DroneType values.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isEcmDrone

internal object EcmDroneFilter : (DroneType) -> Boolean {
    override fun invoke(droneType: DroneType): Boolean = isEcmDrone(droneType)
}
