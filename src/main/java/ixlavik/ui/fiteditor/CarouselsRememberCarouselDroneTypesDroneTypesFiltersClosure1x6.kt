package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isEcmDrone

internal object CarouselsRememberCarouselDroneTypesDroneTypesFiltersClosure1x6 : (DroneType) -> Boolean {
    /**
     * Filter predicate: keeps only drones that isEcmDrone accepts.
     */
    override fun invoke(p0: DroneType): Boolean = isEcmDrone(p0)
}
