/*
 * Wraps isTrackingDisruptingDrone as a singleton predicate that answers true or false for each
 * DroneType.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isTrackingDisruptingDrone

internal object TrackingDisruptingDroneFilter : (DroneType) -> Boolean {
    override fun invoke(droneType: DroneType): Boolean = isTrackingDisruptingDrone(droneType)
}
