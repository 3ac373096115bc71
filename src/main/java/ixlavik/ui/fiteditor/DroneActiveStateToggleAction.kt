/*
 * Toggles the active state of the drone group at one slot by performing the toggle through the fit
 * editor's undo/redo queue.
 */
package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit

internal class DroneActiveStateToggleAction(
    private val slotActionContext: SlotActionContext,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
    private val fit: Fit,
    private val slotIndex: Int,
) : () -> Unit {

    override fun invoke() {
        // Once the slot context is stale, nothing is toggled or queued.
        if (slotActionContext.stale) return

        undoRedoQueue.performAndAppend(
            toggleDroneActiveStateAction(
                fit,
                slotIndex,
            )
        )
    }
}
