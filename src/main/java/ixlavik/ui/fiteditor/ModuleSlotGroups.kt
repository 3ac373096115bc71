package ixlavik.ui.fiteditor

import androidx.compose.runtime.mutableStateMapOf
import eve.data.ModuleSlotType
import ixlavik.fitting.Fit
import ixlavik.fitting.Module
import ixlavik.utils.UndoRedoAction

/**
 * The slots of a rack shown as one row of the fit editor: a single slot, or several holding the same module.
 */
sealed class ModuleSlotGroup {

    abstract val fit: Fit

    abstract val slotType: ModuleSlotType

    /**
     * The slots, in increasing order.
     */
    abstract val slotIndices: List<Int>

    /**
     * The module shown for the group: the one in its first slot; null if the slot is empty.
     */
    val repModule: Module? get() = fit.modules.slotsInRack(slotType).getOrNull(slotIndices.first())

    /**
     * The modules in the group's slots.
     */
    val modules: List<Module> get() = fit.modules.slotsInRack(slotType).let { rack -> slotIndices.mapNotNull { rack.getOrNull(it) } }
}

/**
 * A slot on its own row; it may be empty.
 */
data class SingleModuleSlot(override val fit: Fit, override val slotType: ModuleSlotType, val slotIndex: Int) : ModuleSlotGroup() {
    /**
     * A new one-element list on each read.
     */
    override val slotIndices: List<Int> get() = listOf(slotIndex)
}

/**
 * Several slots with the same module, shown as one "N× module" row.
 */
data class MultiModuleSlot(
    override val fit: Fit,
    override val slotType: ModuleSlotType,
    override val slotIndices: List<Int>,
) : ModuleSlotGroup() {
    /**
     * Also the count shown before the module's name.
     */
    val slotCount: Int get() = slotIndices.size
}


/**
 * How the slots of each rack (by [ModuleSlotType] ordinal) are grouped into rows.
 */
class ModuleSlotGroupsState(private val fit: Fit) {

    /**
     * Keyed by rack ordinal; a Compose state map, so composables reading it recompose when a
     * rack's groups are set.
     */
    private val groupsByRack = mutableStateMapOf<Int, List<ModuleSlotGroup>>()

    /**
     * The rack's groups, in slot order: the multi slot groups set, less those with slots the ship no longer has,
     * and a single slot for each other slot.
     */
    operator fun get(rackIndex: Int): List<ModuleSlotGroup> {
        // rackIndex must be a ModuleSlotType ordinal.
        val slotType = ModuleSlotType.entries[rackIndex]
        val slotCount = fit.modules.slotsInRack(slotType).size
        // Only multi slot groups are kept from what was set, and only those whose last slot still
        // lies within the rack's slot count.
        val groups = groupsByRack[rackIndex].orEmpty().filter { (it is MultiModuleSlot) && (it.slotIndices.last() < slotCount) }
        val groupedSlots = groups.flatMap { it.slotIndices }.toSet()
        // Each slot outside the kept groups becomes a single slot, so each slot lies in exactly
        // one group.
        val singles = (0 until slotCount).filter { it !in groupedSlots }.map { SingleModuleSlot(fit, slotType, it) }
        return (groups + singles).sortedBy { it.slotIndices.first() }
    }

    operator fun set(rackIndex: Int, groups: List<ModuleSlotGroup>) {
        // Stored as given; get filters the groups and adds the single slots.
        groupsByRack[rackIndex] = groups
    }
}


/**
 * The changes to the slot groups of a rack, and the undoable actions that make them.
 */
abstract class RackSlotGroupActions {

    abstract fun assembleGroup(group: MultiModuleSlot)

    abstract fun disbandGroup(group: MultiModuleSlot)

    /**
     * Returns the group with the slot added.
     */
    abstract fun addSlot(group: MultiModuleSlot, slotIndex: Int): MultiModuleSlot

    /**
     * Returns the group with the slot removed.
     */
    abstract fun removeSlot(group: MultiModuleSlot, slotIndex: Int): MultiModuleSlot

    abstract fun assembleGroupAction(group: MultiModuleSlot): UndoRedoAction

    abstract fun disbandGroupAction(group: MultiModuleSlot): UndoRedoAction

    abstract fun addSlotAction(group: MultiModuleSlot, slotIndex: Int): UndoRedoAction

    abstract fun removeSlotAction(group: MultiModuleSlot, slotIndex: Int): UndoRedoAction
}


/**
 * The groups with [group] in place of the groups of its slots.
 */
fun assembleGroup(groups: List<ModuleSlotGroup>, group: MultiModuleSlot): List<ModuleSlotGroup> =
    (groups.filter { it.slotIndices.none(group.slotIndices::contains) } + group).sortedBy { it.slotIndices.first() }

/**
 * The groups with a single slot for each slot of [group] in its place.
 */
fun disbandGroup(fit: Fit, slotType: ModuleSlotType, groups: List<ModuleSlotGroup>, group: MultiModuleSlot): List<ModuleSlotGroup> =
    (groups.filter { it != group } + group.slotIndices.map { SingleModuleSlot(fit, slotType, it) }).sortedBy { it.slotIndices.first() }

/**
 * The groups with the slot moved into [group], and the group with it.
 */
fun addSlot(
    fit: Fit,
    slotType: ModuleSlotType,
    groups: List<ModuleSlotGroup>,
    group: MultiModuleSlot,
    slotIndex: Int,
): Pair<List<ModuleSlotGroup>, MultiModuleSlot> {
    // Sorted so the indices stay in increasing order.
    val updatedGroup = MultiModuleSlot(fit, slotType, (group.slotIndices + slotIndex).sorted())
    // The old group is taken out first; assembleGroup then drops the single slot of the added
    // index.
    return assembleGroup(groups.filter { it != group }, updatedGroup) to updatedGroup
}

/**
 * The groups with the slot moved out of [group] into a single slot, and the group without it.
 */
fun removeSlot(
    fit: Fit,
    slotType: ModuleSlotType,
    groups: List<ModuleSlotGroup>,
    group: MultiModuleSlot,
    slotIndex: Int,
): Pair<List<ModuleSlotGroup>, MultiModuleSlot> {
    // List minus removes the index and keeps the order of the rest.
    val updatedGroup = MultiModuleSlot(fit, slotType, group.slotIndices - slotIndex)
    // The removed slot comes back as a single slot row.
    val updatedGroups = groups.map { if (it == group) updatedGroup else it } + SingleModuleSlot(fit, slotType, slotIndex)
    return updatedGroups.sortedBy { it.slotIndices.first() } to updatedGroup
}
