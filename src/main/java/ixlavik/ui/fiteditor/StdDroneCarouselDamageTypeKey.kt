/*
 * Yields a drone's primaryDamageType as a comparable key, passed through unchanged.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object StdDroneCarouselDamageTypeKey : (DroneType) -> Comparable<*>? {
    override fun invoke(droneType: DroneType): Comparable<*>? =
        droneType.primaryDamageType
}
