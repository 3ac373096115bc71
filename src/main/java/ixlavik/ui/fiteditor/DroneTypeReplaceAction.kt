/*
 * Builds an action that swaps the drone type at one slot without performing it, keeping the
 * group's current size and passing true for active-state preservation.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import ixlavik.fitting.Fit

internal class DroneTypeReplaceAction(
    private val fit: Fit,
    private val slotIndex: Int,
) : (DroneType) -> FitEditingAction? {

    override fun invoke(droneType: DroneType): FitEditingAction? {
        val replacedGroup = fit.drones.fitted[slotIndex]

        return replaceDroneGroupAction(
            fit,
            slotIndex,
            droneType,
            replacedGroup.size,
            true,
        )
    }
}
