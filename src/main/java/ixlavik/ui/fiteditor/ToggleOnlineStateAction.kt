/*
 * Toggles the online state for the slot group through the undo queue, doing nothing for a stale
 * context.
 */
package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit

internal class ToggleOnlineStateAction(
    private val context: SlotActionContext,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
    private val fit: Fit,
    private val slotGroup: ModuleSlotGroup,
) : () -> Unit {

    override fun invoke() {
        if (context.stale) return

        // The toggle action is passed on here without a null check.
        undoRedoQueue.performAndAppend(
            toggleModuleOnlineStateAction(fit, slotGroup)
        )
    }

}
