package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object FilteredDroneBandwidthKey : (DroneType) -> Comparable<*>? {
    /**
     * Sort key: drones using less bandwidth come before heavier ones.
     */
    override fun invoke(it: DroneType): Comparable<*>? = it.bandwidthUsed
}
