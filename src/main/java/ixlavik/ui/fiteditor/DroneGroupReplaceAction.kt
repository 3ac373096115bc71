/*
 * Replaces the drone group at one slot with a given drone type and amount, and performs the change
 * through the undo/redo queue.
 */
package ixlavik.ui.fiteditor

import eve.data.DroneType
import ixlavik.fitting.Fit

internal class DroneGroupReplaceAction(
    private val slotActionContext: SlotActionContext,
    private val fit: Fit,
    private val slotIndex: Int,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
) : (DroneType, Int, Boolean, Boolean) -> Unit {

    override fun invoke(
        droneType: DroneType,
        amount: Int,
        preserveActiveState: Boolean,
        triggerCarouselAnimation: Boolean,
    ) {
        // A stale slot context stops the replacement before any action is built.
        if (slotActionContext.stale) return

        val action =
            replaceDroneGroupAction(
                fit,
                slotIndex,
                droneType,
                amount,
                preserveActiveState,
            )

        // replaceDroneGroupAction can return null, and then nothing is performed or queued.
        if (action == null) return

        // The carousel animation flag is attached to the action before it is performed and
        // appended.
        undoRedoQueue.performAndAppend(
            action.withCarouselAnimation(triggerCarouselAnimation)
        )
    }
}
