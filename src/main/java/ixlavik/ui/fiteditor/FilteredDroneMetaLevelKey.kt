/*
 * Yields a drone's metaLevel as a comparable key, substituting 0 when it is null.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object FilteredDroneMetaLevelKey : (DroneType) -> Comparable<*>? {
    override fun invoke(droneType: DroneType): Comparable<*>? = droneType.metaLevel ?: 0
}
