/*
 * Wraps isShieldMaintenanceBot as a singleton predicate that answers true or false for each
 * DroneType.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import eve.data.typeid.isShieldMaintenanceBot

internal object ShieldMaintenanceBotFilter : (DroneType) -> Boolean {
    override fun invoke(droneType: DroneType): Boolean = isShieldMaintenanceBot(droneType)
}
