/*
 * Fits one more module of the group's representative type into an empty slot and queues it as a
 * single undoable action. Each check before that returns without touching the fit or the queue.
 */
package ixlavik.ui.fiteditor

import eve.data.ModuleSlotType
import ixlavik.fitting.Fit
import ixlavik.utils.undoRedoTogether

/**
 * Fits another copy of the group's representative module into an empty slot,
 * adding that slot to the group if it is a multi slot group.
 */
internal class FillEmptySlotAction(
    private val context: SlotActionContext,
    private val slotGroup: ModuleSlotGroup,
    private val fit: Fit,
    private val slotType: ModuleSlotType,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
    private val rackSlotGroupActions: RackSlotGroupActions?,
) : () -> Unit {

    override fun invoke() {
        // Skips the whole action once the context is marked stale.
        if (context.stale) return

        val module = slotGroup.repModule ?: return
        val moduleType = module.type
        // The search for an empty slot starts from the group's first slot index; if none is found
        // there is nothing to fill.
        val slotIndex = findEmptySlotForAddingToGroup(fit, slotType, slotGroup.slotIndices.first())
            ?: return

        // Any reason the module type cannot go into that slot aborts silently.
        if (cannotFitReason(fit, moduleType, slotIndex) != null) return

        // For a multi slot group, fitting the module and the rack's add-slot step, if any, are
        // joined into one action.
        val action = if (slotGroup is MultiModuleSlot) {
            fitModuleAction(fit, slotGroup.repModule!!, slotIndex)
                ?.let { action ->
                    undoRedoTogether(
                        action,
                        rackSlotGroupActions?.addSlotAction(slotGroup, slotIndex)
                    )
                }
        } else {
            // A single slot group instead gets a new single slot at the found index, with the
            // representative module's state carried over.
            fitModulesToSlotGroupAction(
                fit,
                moduleType,
                NewModuleState.Specified(module.state),
                SingleModuleSlot(fit, slotType, slotIndex)
            )
        }

        if (action != null) {
            undoRedoQueue.performAndAppend(action)
        }
    }

}
