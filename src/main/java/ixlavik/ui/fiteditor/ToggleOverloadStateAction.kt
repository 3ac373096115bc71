/*
 * Toggles the overload state for the slot group through the undo queue, doing nothing for a stale
 * context.
 */
package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit

internal class ToggleOverloadStateAction(
    private val context: SlotActionContext,
    private val fit: Fit,
    private val slotGroup: ModuleSlotGroup,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
) : () -> Unit {
    override fun invoke() {
        if (context.stale) return
        // A null toggle action is dropped rather than queued.
        toggleModuleOverloadStateAction(fit, slotGroup)?.let { undoRedoQueue.performAndAppend(it) }
    }
}
