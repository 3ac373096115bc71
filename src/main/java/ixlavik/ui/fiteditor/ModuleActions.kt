package ixlavik.ui.fiteditor

import eve.data.ChargeType
import eve.data.ModuleSlotType
import eve.data.ModuleType
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module
import ixlavik.fitting.isActivated
import ixlavik.utils.UndoRedoAction
import ixlavik.utils.undoRedoTogether

/**
 * The state a module takes when it is fitted.
 */
sealed class NewModuleState {

    /**
     * That of the module it replaces, as far as the new module has it; the default state in an empty slot.
     */
    object PreserveReplaced : NewModuleState()

    /**
     * Active if the module can be activated, else online.
     */
    object DefaultInitial : NewModuleState()

    /**
     * The given state, lowered to the nearest one the module has, as for the other choices.
     */
    class Specified(val state: Module.State) : NewModuleState()
}


/**
 * What a slot holds.
 */
private data class SlotContents(val type: ModuleType, val state: Module.State, val chargeType: ChargeType?)

/**
 * Null for an empty slot, so an empty slot never equals a filled one when contents are compared.
 */
private fun slotContents(module: Module?) = module?.let { SlotContents(it.type, it.state, it.loadedCharge?.type) }

private val ModuleType.isActivatable: Boolean get() = effects.any { it.isActivated }

private fun defaultState(moduleType: ModuleType) = if (moduleType.isActivatable) Module.State.ACTIVE else Module.State.ONLINE

/**
 * The state, lowered to one that the module has.
 */
private fun stateOf(moduleType: ModuleType, state: Module.State) = when {
    (state >= Module.State.ACTIVE) && !moduleType.isActivatable -> Module.State.ONLINE
    (state == Module.State.OVERLOADED) && !moduleType.isOverloadable -> Module.State.ACTIVE
    else -> state
}

/**
 * Makes the slot hold [contents]; empties it if null.
 */
private fun FittingEngine.ModificationScope.setSlotContents(fit: Fit, slotType: ModuleSlotType, slotIndex: Int, contents: SlotContents?) {
    // An index beyond the rack reads as an empty slot.
    val module = fit.modules.slotsInRack(slotType).getOrNull(slotIndex)
    if (contents == null) {
        // An already empty slot is left untouched, so emptying it twice is harmless.
        if (module != null) fit.removeModule(slotType, slotIndex)
        return
    }
    // A module of the same type is kept and only its state and charge are adjusted; any other
    // type, or an empty slot, gets a newly fitted module.
    val fitted = module?.takeIf { it.type == contents.type } ?: fit.fitModule(contents.type, slotIndex)
    // Set only when different, so a slot whose contents already match is not modified.
    if (fitted.state != contents.state) fitted.setState(contents.state)
    if (fitted.loadedCharge?.type != contents.chargeType) {
        if (contents.chargeType == null) fitted.removeCharge() else fitted.setCharge(contents.chargeType)
    }
}

/**
 * The edit that makes each of the slots hold what [edit] makes of what it holds now.
 */
private class SlotsEdit(
    fit: Fit,
    private val slotType: ModuleSlotType,
    private val slotIndices: List<Int>,
    edit: (SlotContents?) -> SlotContents?,
) : FitEditingAction(fit) {

    /**
     * Captured when the action is made, so reverting restores the slots as they were then, even if
     * the action is performed later or again.
     */
    private val prevContents = fit.modules.slotsInRack(slotType).let { slots -> slotIndices.map { slotContents(slots.getOrNull(it)) } }

    /**
     * The edit runs once, here; performing the action again writes these same contents.
     */
    private val newContents = prevContents.map(edit)

    /**
     * Lets callers drop an action that would change nothing rather than queue it.
     */
    val changes: Boolean get() = newContents != prevContents

    override fun FittingEngine.ModificationScope.performEdit() {
        // Slots are set one at a time, each from the contents at the same position in the list.
        slotIndices.forEachIndexed { index, slotIndex -> setSlotContents(fit, slotType, slotIndex, newContents[index]) }
    }

    override fun FittingEngine.ModificationScope.revertEdit() {
        // Writes back the captured contents, emptying slots that were empty before.
        slotIndices.forEachIndexed { index, slotIndex -> setSlotContents(fit, slotType, slotIndex, prevContents[index]) }
    }
}

private fun slotGroupEdit(fit: Fit, slotGroup: ModuleSlotGroup, edit: (SlotContents?) -> SlotContents?) =
    SlotsEdit(fit, slotGroup.slotType, slotGroup.slotIndices, edit)


/**
 * Fits the type into each slot of the group, keeping the loaded charge where the type can load it; null if that
 * changes nothing.
 */
fun fitModulesToSlotGroupAction(
    fit: Fit,
    moduleType: ModuleType,
    newModuleState: NewModuleState,
    slotGroup: ModuleSlotGroup,
): FitEditingAction? = slotGroupEdit(fit, slotGroup) { prev ->
    val state = when (newModuleState) {
        // The replaced state is lowered to fit the new type: an overloaded module replaced by one
        // that can't be overloaded becomes active.
        NewModuleState.PreserveReplaced -> prev?.let { stateOf(moduleType, it.state) } ?: defaultState(moduleType)
        NewModuleState.DefaultInitial -> defaultState(moduleType)
        is NewModuleState.Specified -> stateOf(moduleType, newModuleState.state)
    }
    // The charge carries over only if the new type can load it, else the slot ends up with none.
    SlotContents(moduleType, state, prev?.chargeType?.takeIf(moduleType::canLoadCharge))
}.takeIf { it.changes }

/**
 * Fits a copy of the module (its type, state and charge) into the slot; null if it already holds such a module.
 */
fun fitModuleAction(fit: Fit, module: Module, slotIndex: Int): FitEditingAction? =
    SlotsEdit(fit, module.type.slotType, listOf(slotIndex)) { slotContents(module) }.takeIf { it.changes }

/**
 * Empties the slot; null if it is empty.
 */
fun removeModuleAction(fit: Fit, slotType: ModuleSlotType, slotIndex: Int): FitEditingAction? =
    SlotsEdit(fit, slotType, listOf(slotIndex)) { null }.takeIf { it.changes }

/**
 * Empties the group's slots and disbands it, making the slot actions' [context] stale; null if the slots are empty.
 */
fun removeSlotGroupAction(
    fit: Fit,
    rackSlotGroupActions: RackSlotGroupActions?,
    context: SlotActionContext,
    slotGroup: ModuleSlotGroup,
): UndoRedoAction? {
    // With nothing to remove there is no disbanding or stale marking either.
    val removal = slotGroupEdit(fit, slotGroup) { null }.takeIf { it.changes } ?: return null
    // Null for a single slot, or when there are no rack actions.
    val disbanding = (slotGroup as? MultiModuleSlot)?.let { rackSlotGroupActions?.disbandGroupAction(it) }
    return undoRedoTogether(removal, disbanding, context.markStaleAction())
}

/**
 * The group the type will be fitted to when fitted to [slotGroup]: a multi slot group shrinks to as many of its
 * slots as have room for the type in the ship's hardpoints and the type's group limit.
 */
fun updatedSlotGroupWhenFittingModule(fit: Fit, moduleType: ModuleType, slotGroup: ModuleSlotGroup): ModuleSlotGroup {
    // A single slot has nothing to shrink.
    if (slotGroup !is MultiModuleSlot) return slotGroup
    // The group's own slots are left out, since their modules are the ones being replaced.
    val others = fit.modules.all.filterNot { (it.type.slotType == slotGroup.slotType) && (it.slotIndex in slotGroup.slotIndices) }
    val fitting = fit.fitting
    // The room left under each limit that applies; the tightest wins, and with no limit the whole
    // group. E.g. 8 turret hardpoints, 5 turrets elsewhere and a group of 4 slots give room for 3.
    val room = listOfNotNull(
        if (moduleType.isTurret) fitting.turretHardpoints.total - others.count { it.type.isTurret } else null,
        if (moduleType.isLauncher) fitting.launcherHardpoints.total - others.count { it.type.isLauncher } else null,
        moduleType.maxGroupFitted?.let { max -> max - others.count { it.type.groupId == moduleType.groupId } },
    ).minOrNull() ?: slotGroup.slotCount
    // At least one slot is kept even when the room is zero or negative, and never more than the
    // group has.
    return when (val slotCount = room.coerceIn(1, slotGroup.slotCount)) {
        slotGroup.slotCount -> slotGroup
        // One slot left becomes a single slot rather than a group of one.
        1 -> SingleModuleSlot(fit, slotGroup.slotType, slotGroup.slotIndices.first())
        else -> MultiModuleSlot(fit, slotGroup.slotType, slotGroup.slotIndices.take(slotCount))
    }
}

/**
 * Null if the data has no such attribute or the type has no value for it.
 */
private val ModuleType.maxGroupFitted: Int?
    get() = IxlavikContext.eveData.attributes["maxGroupFitted"]?.let { attributeValues[it]?.toInt() }

/**
 * Why the type can't be fitted into the slot of its rack, replacing the module in it; null if it can.
 */
fun cannotFitReason(fit: Fit, moduleType: ModuleType, slotIndex: Int): String? {
    val shipType = fit.ship.type
    // The module in the target slot is left out, since it would be replaced.
    val others = fit.modules.all.filterNot { (it.type.slotType == moduleType.slotType) && (it.slotIndex == slotIndex) }
    val fitting = fit.fitting
    val maxGroupFitted = moduleType.maxGroupFitted
    val restrictedTo = moduleType.canFitShipGroups + moduleType.canFitShipTypes
    // Checks run in this order, and only the first that fails gives the reason.
    return when {
        // Indices at or past the rack's slot count are slots the ship doesn't have.
        slotIndex >= fitting.slots[moduleType.slotType].total -> "The ship has no free ${slotTypeName(moduleType.slotType)} slot"
        // Empty restriction lists allow any ship; otherwise matching either the ship's group or
        // its type is enough.
        restrictedTo.isNotEmpty() && (shipType.groupId !in moduleType.canFitShipGroups) && (shipType.itemId !in moduleType.canFitShipTypes) ->
            "${moduleType.name} can't be fitted to a ${shipType.name}"
        (moduleType.slotType == ModuleSlotType.RIG) && (moduleType.rigSize != shipType.fitting.rigSize) ->
            "${moduleType.name} is not of the ${shipType.fitting.rigSize?.toString()?.lowercase() ?: "ship's"} rig size"
        // At or above, since the new module needs one more: 3 hardpoints with 3 other turrets
        // leave none.
        moduleType.isTurret && (others.count { it.type.isTurret } >= fitting.turretHardpoints.total) ->
            "The ship has no turret hardpoint left for ${moduleType.name}"
        moduleType.isLauncher && (others.count { it.type.isLauncher } >= fitting.launcherHardpoints.total) ->
            "The ship has no launcher hardpoint left for ${moduleType.name}"
        (maxGroupFitted != null) && (others.count { it.type.groupId == moduleType.groupId } >= maxGroupFitted) ->
            "Only $maxGroupFitted ${moduleType.group.name} module${if (maxGroupFitted == 1) "" else "s"} can be fitted"
        else -> null
    }
}

/**
 * Why the type can't be fitted into the slot of the [slotType] rack; null if it can.
 */
fun cannotFitReason(fit: Fit, slotType: ModuleSlotType, moduleType: ModuleType, slotIndex: Int): String? =
    if (moduleType.slotType != slotType) "${moduleType.name} is not a ${slotTypeName(slotType)} slot module"
    else cannotFitReason(fit, moduleType, slotIndex)

/**
 * Lower case, for use inside sentences.
 */
fun slotTypeName(slotType: ModuleSlotType) = when (slotType) {
    ModuleSlotType.HIGH -> "high"
    ModuleSlotType.MEDIUM -> "medium"
    ModuleSlotType.LOW -> "low"
    ModuleSlotType.RIG -> "rig"
}

/**
 * An empty slot of the rack to add to a group starting at [startSlotIndex]: the first after it, else the first.
 */
fun findEmptySlotForAddingToGroup(fit: Fit, slotType: ModuleSlotType, startSlotIndex: Int): Int? {
    val slots = fit.modules.slotsInRack(slotType)
    // indexOfFirst gives -1 for a full rack, which becomes null.
    return slots.indices.firstOrNull { (it > startSlotIndex) && (slots[it] == null) } ?: slots.indexOfFirst { it == null }.takeIf { it >= 0 }
}

/**
 * The slot a group gives up when it has one module less: its last.
 */
fun slotToClearWhenRemovingFromGroup(group: MultiModuleSlot): Int = group.slotIndices.last()

/**
 * The slot emptied when a single slot has one module less: the last slot of the rack with the same module; null if
 * the slot is empty.
 */
fun slotToClearWhenRemovingSameItem(fit: Fit, slotType: ModuleSlotType, slotIndex: Int): Int? {
    val slots = fit.modules.slotsInRack(slotType)
    val moduleType = slots.getOrNull(slotIndex)?.type ?: return null
    // Never -1, since the slot at slotIndex holds the type; that slot itself when no later slot
    // does.
    return slots.indexOfLast { it?.type == moduleType }
}

/**
 * Puts the group's modules offline, or online if offline.
 */
fun toggleModuleOnlineStateAction(fit: Fit, slotGroup: ModuleSlotGroup): FitEditingAction =
    slotGroupEdit(fit, slotGroup) { it?.copy(state = if (it.state == Module.State.OFFLINE) Module.State.ONLINE else Module.State.OFFLINE) }

/**
 * Overloads the group's modules, or makes them just active if overloaded; null if they can't be overloaded.
 */
fun toggleModuleOverloadStateAction(fit: Fit, slotGroup: ModuleSlotGroup): FitEditingAction? {
    // Decided by the group's first module; an empty first slot gives null.
    if (slotGroup.repModule?.type?.isOverloadable != true) return null
    return slotGroupEdit(fit, slotGroup) {
        // Empty slots stay empty.
        it?.copy(state = if (it.state == Module.State.OVERLOADED) Module.State.ACTIVE else Module.State.OVERLOADED)
    }
}

/**
 * Activates the group's modules, or makes them just online if active or overloaded; modules that can't be activated
 * are put online, or offline if online.
 */
fun toggleModulePrimaryStateAction(fit: Fit, slotGroup: ModuleSlotGroup): FitEditingAction =
    slotGroupEdit(fit, slotGroup) {
        it?.copy(
            state = when {
                // Such a module is never made active; it toggles between offline and online
                // instead.
                !it.type.isActivatable -> if (it.state == Module.State.OFFLINE) Module.State.ONLINE else Module.State.OFFLINE
                // Overloaded counts as active, so the toggle also stops overloading.
                it.state >= Module.State.ACTIVE -> Module.State.ONLINE
                else -> Module.State.ACTIVE
            }
        )
    }

/**
 * Loads the charge into the group's modules; unloads them if null. Null if that changes nothing.
 */
fun setChargeAction(fit: Fit, slotGroup: ModuleSlotGroup, chargeType: ChargeType?): FitEditingAction? =
    slotGroupEdit(fit, slotGroup) { it?.copy(chargeType = chargeType?.takeIf(it.type::canLoadCharge)) }.takeIf { it.changes }

/**
 * Groups the rack's single slots holding the module of [slotGroup] with it, giving them its state and charge; null if
 * there are none.
 */
fun groupSameModulesAction(fit: Fit, slotGroup: SingleModuleSlot, groups: List<ModuleSlotGroup>, rackSlotGroupActions: RackSlotGroupActions): UndoRedoAction? {
    val module = slotGroup.repModule ?: return null
    // Only single slots count, so slots already in a multi slot group are not taken.
    val sameModuleSlots = groups.filter { (it is SingleModuleSlot) && (it.repModule?.type == module.type) }.map { it.slotIndices.first() }
    // The list includes [slotGroup] itself, so fewer than two means no other slot holds the same
    // type.
    if (sameModuleSlots.size < 2) return null
    val group = MultiModuleSlot(fit, slotGroup.slotType, sameModuleSlots)
    // Gives every slot in the group this module's type, state and charge before the group is
    // formed.
    val sameStateAndCharge = slotGroupEdit(fit, group) { slotContents(module) }
    return undoRedoTogether(sameStateAndCharge, rackSlotGroupActions.assembleGroupAction(group))
}
