/*
 * Edits the slot groups of one rack, stored at rackIndex in the shared ModuleSlotGroupsState, and
 * reports each edit to the selection model. Each mutation reads the rack's current groups,
 * computes new ones with a same-named helper, writes them back and only then notifies the
 * selection model. The action factories wrap these mutations into undo/redo pairs of mutually
 * inverse calls.
 */
package ixlavik.ui.fiteditor

import eve.data.ModuleSlotType
import ixlavik.fitting.Fit
import ixlavik.utils.UndoRedoAction

/** Applies slot group changes to the given rack, and creates [UndoRedoAction]s
 * which perform and revert them */
class RememberedRackSlotGroupActions(
        val slotGroupsState: ModuleSlotGroupsState,
        val rackIndex: Int,
        val selectionModel: SlotSelectionModel,
        val fit: Fit,
        val slotType: ModuleSlotType
) : RackSlotGroupActions() {
    /**
     * Assembling needs only the current groups, while disband, add and remove also take the fit
     * and slot type.
     */
    override fun assembleGroup(group: MultiModuleSlot) {
        slotGroupsState[rackIndex] = assembleGroup(slotGroupsState[rackIndex], group)
        selectionModel.onGroupAssembled(group)
    }

    override fun disbandGroup(group: MultiModuleSlot) {
        slotGroupsState[rackIndex] = disbandGroup(fit, slotType, slotGroupsState[rackIndex], group)
        selectionModel.onGroupDisbanded(group)
    }

    /**
     * Returns the rebuilt group because later edits of that group must use it rather than the
     * argument.
     */
    override fun addSlot(group: MultiModuleSlot, slotIndex: Int): MultiModuleSlot {
        val (updatedGroups, updatedGroup) = addSlot(fit, slotType, slotGroupsState[rackIndex], group, slotIndex)

        slotGroupsState[rackIndex] = updatedGroups
        selectionModel.onSlotAddedToGroup(updatedGroup, slotIndex)

        return updatedGroup
    }

    override fun removeSlot(group: MultiModuleSlot, slotIndex: Int): MultiModuleSlot {
        val (updatedGroups, updatedGroup) = removeSlot(fit, slotType, slotGroupsState[rackIndex], group, slotIndex)

        slotGroupsState[rackIndex] = updatedGroups
        selectionModel.onSlotRemovedFromGroup(updatedGroup, slotIndex)

        return updatedGroup
    }

    /**
     * Perform and revert call the member overrides, not the helpers, so undo and redo also update
     * the rack state and the selection model.
     */
    override fun assembleGroupAction(group: MultiModuleSlot): UndoRedoAction {
        return object : UndoRedoAction {
            override suspend fun perform() = assembleGroup(group)
            override suspend fun revert() = disbandGroup(group)
        }
    }

    override fun disbandGroupAction(group: MultiModuleSlot): UndoRedoAction {
        return object : UndoRedoAction {
            override suspend fun perform() = disbandGroup(group)
            override suspend fun revert() = assembleGroup(group)
        }
    }

    /**
     * updatedGroup carries the latest rebuilt group across calls, e.g. perform adds slotIndex and
     * stores G1, and revert then removes slotIndex from G1, not from the original group.
     */
    override fun addSlotAction(group: MultiModuleSlot, slotIndex: Int): UndoRedoAction {
        return object : UndoRedoAction {
            var updatedGroup = group
            override suspend fun perform() { updatedGroup = addSlot(updatedGroup, slotIndex) }
            override suspend fun revert() { updatedGroup = removeSlot(updatedGroup, slotIndex) }
        }
    }

    /**
     * Mirrors addSlotAction: the same index is removed and then re-added, chaining the returned
     * group.
     */
    override fun removeSlotAction(group: MultiModuleSlot, slotIndex: Int): UndoRedoAction {
        return object : UndoRedoAction {
            var updatedGroup = group
            override suspend fun perform() { updatedGroup = removeSlot(updatedGroup, slotIndex) }
            override suspend fun revert() { updatedGroup = addSlot(updatedGroup, slotIndex) }
        }
    }
}
