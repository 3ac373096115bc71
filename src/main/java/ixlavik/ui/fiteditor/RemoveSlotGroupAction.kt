/*
 * Removes an entire slot group through the undo queue, unless the context is stale.
 */
package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit

internal class RemoveSlotGroupAction(
    private val context: SlotActionContext,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
    private val fit: Fit,
    private val slotGroup: ModuleSlotGroup,
    private val rackSlotGroupActions: RackSlotGroupActions?,
) : () -> Unit {

    override fun invoke() {
        if (context.stale) return

        // The elvis return skips the queue when no removal action can be built for this group.
        undoRedoQueue.performAndAppend(
            removeSlotGroupAction(fit, rackSlotGroupActions, context, slotGroup) ?: return
        )
    }
}
