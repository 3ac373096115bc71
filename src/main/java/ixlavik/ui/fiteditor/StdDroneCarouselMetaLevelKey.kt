package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object StdDroneCarouselMetaLevelKey : (DroneType) -> Comparable<*>? {
    /**
     * A missing meta level sorts as 0, alongside real level-zero drones.
     */
    override fun invoke(it: DroneType): Comparable<*>? = it.metaLevel ?: 0
}
