package ixlavik.ui.fiteditor

import eve.data.ModuleType
import ixlavik.fitting.Fit
import ixlavik.utils.undoRedoTogether

/**
 * This callback fits a module type into the slot group, updating the group structure as needed.
 */
internal class RememberedModuleSetter(
    private val context: SlotActionContext,
    private val fit: Fit,
    private val slotGroup: ModuleSlotGroup,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
    private val rackSlotGroupActions: RackSlotGroupActions?,
) : (ModuleType, Boolean, Boolean) -> Unit {

    override fun invoke(moduleType: ModuleType, preserveState: Boolean, triggerCarouselAnimation: Boolean) {
        // Does nothing once the context is stale, so no undo step is recorded.
        if (context.stale) return

        // Computed once, before the composite, so the removal and the fit below both compare
        // against the same target group.
        val updatedGroup = updatedSlotGroupWhenFittingModule(fit, moduleType, slotGroup)
        undoRedoQueue.performAndAppendComposite {
            // The module goes into a different group, so the old multi slot group is removed.
            if (updatedGroup != slotGroup && slotGroup is MultiModuleSlot) {
                // Runs before the fit inside the same composite, so one undo restores the old
                // group and its module together.
                removeSlotGroupAction(fit, rackSlotGroupActions, context, slotGroup)
                    ?.let { performAndAddStep(it) }
            }

            val newModuleState = when (preserveState) {
                true -> NewModuleState.PreserveReplaced
                false -> NewModuleState.DefaultInitial
            }

            // Fit module, potentially to a different slot group than the current one.
            fitModulesToSlotGroupAction(
                fit,
                moduleType,
                newModuleState,
                updatedGroup
            )?.let { action ->
                // A new multi slot group is assembled from the slots of the updated group.
                val assembleGroupAction = if (updatedGroup != slotGroup && updatedGroup is MultiModuleSlot) {
                    // Assembly is only needed when the module lands in a different multi slot
                    // group; otherwise this is null.
                    rackSlotGroupActions?.assembleGroupAction(updatedGroup)
                } else {
                    null
                }

                // Fit and assembly are joined so undo and redo treat them as one step; a null
                // assembly action adds nothing.
                undoRedoTogether(action.withCarouselAnimation(triggerCarouselAnimation), assembleGroupAction)
                    .also { performAndAddStep(it) }
            }
        }
    }
}
