package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isSensorDampeningDrone

internal object CarouselsRememberCarouselDroneTypesDroneTypesFiltersClosure1x3 : (DroneType) -> Boolean {
    /**
     * Filter predicate: keeps only drones that isSensorDampeningDrone accepts.
     */
    override fun invoke(p0: DroneType): Boolean = isSensorDampeningDrone(p0)
}
