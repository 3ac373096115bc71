/*
 * Keys drones by a Boolean that is true when the name contains "Integrated", matched
 * case-sensitively; false compares lower than true.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType

internal object StdDroneCarouselIntegratedKey : (DroneType) -> Comparable<*>? {
    override fun invoke(droneType: DroneType): Comparable<*>? =
        droneType.name.contains("Integrated")
}
