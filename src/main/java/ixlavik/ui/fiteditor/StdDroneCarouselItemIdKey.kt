/*
 * Yields a drone's itemId as a comparable key, passed through unchanged.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object StdDroneCarouselItemIdKey : (DroneType) -> Comparable<*>? {
    override fun invoke(droneType: DroneType): Comparable<*>? = droneType.itemId
}
