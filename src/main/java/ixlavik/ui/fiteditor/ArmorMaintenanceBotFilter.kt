/*
 * Wraps isArmorMaintenanceBot as a singleton predicate that answers true or false for each
 * DroneType.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isArmorMaintenanceBot

internal object ArmorMaintenanceBotFilter : (DroneType) -> Boolean {
    override fun invoke(droneType: DroneType): Boolean = isArmorMaintenanceBot(droneType)
}
