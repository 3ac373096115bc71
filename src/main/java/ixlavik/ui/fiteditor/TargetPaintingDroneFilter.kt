/*
 * Wraps isTargetPaintingDrone as a singleton predicate that answers true or false for each
 * DroneType.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isTargetPaintingDrone

internal object TargetPaintingDroneFilter : (DroneType) -> Boolean {
    override fun invoke(droneType: DroneType): Boolean = isTargetPaintingDrone(droneType)
}
