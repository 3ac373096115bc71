/*
 * Wraps isHullMaintenanceBot as a singleton predicate that answers true or false for each
 * DroneType.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isHullMaintenanceBot

internal object HullMaintenanceBotFilter : (DroneType) -> Boolean {
    override fun invoke(droneType: DroneType): Boolean = isHullMaintenanceBot(droneType)
}
