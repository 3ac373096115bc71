/*
 * Removes the drone group at one slot through the undo/redo queue, together with an action that
 * marks the slot context stale.
 */
package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit
import ixlavik.utils.undoRedoTogether

internal class DroneGroupRemoveAction(
    private val slotActionContext: SlotActionContext,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
    private val fit: Fit,
    private val slotIndex: Int,
) : () -> Unit {

    override fun invoke() {
        if (slotActionContext.stale) return

        // Both actions go into the queue as a single entry built by undoRedoTogether.
        undoRedoQueue.performAndAppend(
            undoRedoTogether(
                removeDroneGroupAction(
                    fit,
                    slotIndex,
                ),
                slotActionContext.markStaleAction()
            )
        )
    }
}
