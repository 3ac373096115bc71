package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isHullMaintenanceBot

internal object CarouselsRememberCarouselDroneTypesDroneTypesFiltersClosure1x9 : (DroneType) -> Boolean {
    /**
     * Filter predicate: keeps only drones that isHullMaintenanceBot accepts.
     */
    override fun invoke(p0: DroneType): Boolean = isHullMaintenanceBot(p0)
}
