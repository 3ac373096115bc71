/*
 * Removes one module from a slot group and queues the result as one undoable action. A stale
 * context, or a multi slot group down to one slot, leaves everything unchanged.
 */
package ixlavik.ui.fiteditor

import eve.data.ModuleSlotType
import ixlavik.fitting.Fit
import ixlavik.utils.undoRedoTogether

/**
 * Removes one module from the slot group; a multi slot group always keeps at least one slot.
 */
internal class RemoveSlotAction(
    private val context: SlotActionContext,
    private val slotGroup: ModuleSlotGroup,
    private val fit: Fit,
    private val slotType: ModuleSlotType,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
    private val rackSlotGroupActions: RackSlotGroupActions?,
) : () -> Unit {

    override fun invoke() {
        if (context.stale) return
        // A slotCount of 1 or less is rejected here rather than emptying the group.
        if (slotGroup is MultiModuleSlot && slotGroup.slotCount <= 1) return

        val action = when (slotGroup) {
            is MultiModuleSlot -> {
                // The group chooses which slot to clear, and the rack's remove-slot step is joined
                // to the module removal in the same queued action.
                slotToClearWhenRemovingFromGroup(slotGroup)
                    .let { slotIndex ->
                        removeModuleAction(fit, slotType, slotIndex)?.let { action ->
                            undoRedoTogether(
                                action,
                                rackSlotGroupActions?.removeSlotAction(slotGroup, slotIndex)
                            )
                        }
                    }
            }

            is SingleModuleSlot -> {
                // The helper picks the slot to clear from the fit and returns null when there is
                // none, which leaves action null.
                slotToClearWhenRemovingSameItem(fit, slotType, slotGroup.slotIndex)
                    ?.let { removeModuleAction(fit, slotType, it) }
            }
        }

        // Only a non-null action reaches the queue, so every bail-out above ends without queueing
        // anything.
        if (action != null) {
            undoRedoQueue.performAndAppend(action)
        }
    }

}
