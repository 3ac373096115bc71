/*
 * Yields a drone's bandwidthUsed as a comparable key, passed through unchanged.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object FilteredDroneBandwidthKey : (DroneType) -> Comparable<*>? {
    override fun invoke(droneType: DroneType): Comparable<*>? = droneType.bandwidthUsed
}
