/*
 * Converts each repository item to a byte stream and back. The stream starts with a one-byte kind
 * tag, followed by either a fit or a skill set. The serializer's readItem and writeItem choose the
 * branch from that tag, and the private extension functions encode each nested part in a fixed
 * field order. writeNullable puts a presence boolean before a value, and writeList puts an Int
 * count before a list. Reading must take the fields in exactly the order they were written, so any
 * change to a write function needs the same change in its read function.
 */
package ixlavik.storage

import eve.data.SubsystemType
import eve.data.utils.ValueByEnum
import ixlavik.fitting.Module
import ixlavik.utils.CorruptedStoredCollection
import ixlavik.utils.StoredCollection
import java.io.DataInput
import java.io.DataOutput

/**
 * An item of the [FittingRepository]'s collection: either a fit or a skill set.
 */
data class FitRepoItem(val storedFit: StoredFit?, val storedSkillSet: StoredSkillSet?)

/**
 * These tag values are written as the first byte of every item. Swapping or changing them makes
 * items already stored read as the other kind or fail.
 */
private const val FIT_ITEM = 0
private const val SKILL_SET_ITEM = 1

internal object FitRepoItemSerializer : StoredCollection.Serializer<FitRepoItem> {
    /**
     * readItem receives a format version as a parameter but does not branch on it.
     */
    override val itemFormatVersion = 1

    /**
     * The tag is read before anything else. Any value other than FIT_ITEM or SKILL_SET_ITEM throws
     * CorruptedStoredCollection, so a foreign or shifted stream fails here instead of producing a
     * garbled item.
     */
    override fun readItem(input: DataInput, formatVersion: Int): FitRepoItem = when (val kind = input.readByte().toInt()) {
        FIT_ITEM -> input.readFit().asRepoItem()
        SKILL_SET_ITEM -> input.readSkillSet().asRepoItem()
        else -> throw CorruptedStoredCollection("Unknown item kind $kind")
    }

    /**
     * When an item has both a fit and a skill set, only the fit is written. When it has neither,
     * the non-null assertion on storedSkillSet throws.
     */
    override fun writeItem(output: DataOutput, item: FitRepoItem) {
        val storedFit = item.storedFit
        if (storedFit != null) {
            output.writeByte(FIT_ITEM)
            output.writeFit(storedFit)
        } else {
            output.writeByte(SKILL_SET_ITEM)
            output.writeSkillSet(item.storedSkillSet!!)
        }
    }
}

/**
 * A level is written with writeByte, which keeps only its low 8 bits, and is read back as a signed
 * byte. Levels therefore round-trip only within -128..127; for example, level 5 is written as one
 * byte and read back as 5.
 */
private fun DataOutput.writeSkillSet(skillSet: StoredSkillSet) {
    writeNullable(skillSet.id, this::writeInt)
    writeUTF(skillSet.name)
    // The map is flattened to its entries, with the count first. readSkillSet rebuilds it with
    // toMap, where a later entry with the same skill id would replace an earlier one.
    writeList(skillSet.levelBySkillId.entries.toList()) { (skillId, level) ->
        writeInt(skillId)
        writeByte(level)
    }
}

/**
 * Named arguments here are evaluated in source order, which matches the write order: id, then
 * name, then levels.
 */
private fun DataInput.readSkillSet() = StoredSkillSet(
    id = readNullable(this::readInt),
    name = readUTF(),
    levelBySkillId = readList { readInt() to readByte().toInt() }.toMap(),
)

/**
 * The field order is: id, name, base fit, ship type, skill set, tactical mode, subsystems, the
 * four slot racks, drone bay, the eight item bays, implants, boosters, the three effect-fit id
 * lists, module effects and drone effects. readFit expects exactly this sequence.
 */
private fun DataOutput.writeFit(fit: StoredFit) {
    writeNullable(fit.id, this::writeInt)
    writeUTF(fit.name)
    writeNullable(fit.baseFitId, this::writeInt)
    writeInt(fit.shipTypeId)
    writeNullable(fit.skillSetId, this::writeInt)
    // Only the tactical mode's type id is stored, behind a presence flag.
    writeNullable(fit.selectedTacticalModeId) { writeInt(it.tacticalModeTypeId) }
    // The subsystem values are written as a list in the order ValueByEnum gives them. Each value
    // has its own presence flag, so kinds with no subsystem selected stay as null entries.
    writeNullable(fit.selectedSubsystems) { subsystems ->
        writeList(subsystems.values) { subsystem -> writeNullable(subsystem) { writeInt(it.subsystemTypeId) } }
    }
    // Each slot carries a presence flag, so empty slots keep their position. For example, [A,
    // null, B] is written as count 3, then true and A, then false, then true and B.
    for (slots in listOf(fit.highSlots, fit.mediumSlots, fit.lowSlots, fit.rigSlots)) {
        writeList(slots) { module -> writeNullable(module, this::writeModule) }
    }
    writeList(fit.droneBay, this::writeDroneGroup)
    // The eight bays are written in this fixed order, each as a count followed by (typeId,
    // quantity) pairs. readFit maps them back by index 0..7.
    for (items in listOf(fit.cargo, fit.fighterBay, fit.light10, fit.light25, fit.light45, fit.heavy25, fit.heavy90, fit.heavy200)) {
        writeList(items) {
            writeInt(it.typeId)
            writeInt(it.quantity)
        }
    }
    // An implant is written as its type id and its enabled flag only.
    writeList(fit.implants) {
        writeInt(it.typeId)
        writeBoolean(it.enabled)
    }
    // A booster's side-effect ids are written as a nested list after its enabled flag.
    writeList(fit.boosters) {
        writeInt(it.typeId)
        writeBoolean(it.enabled)
        writeList(it.activeSideEffectIds, this::writeInt)
    }
    // The effect-fit lists are written as command, then hostile, then friendly, which is the order
    // of the matching arguments in readFit.
    for (fitIds in listOf(fit.commandEffectFitIds, fit.hostileEffectFitIds, fit.friendlyEffectFitIds)) {
        writeList(fitIds, this::writeInt)
    }
    writeList(fit.moduleEffects, this::writeModule)
    writeList(fit.droneEffects, this::writeDroneGroup)
}

/**
 * The first fields are read into locals in separate statements. The rest are read inside the
 * StoredFit arguments, which Kotlin evaluates top to bottom, so their order there must match
 * writeFit.
 */
private fun DataInput.readFit(): StoredFit {
    val id = readNullable(this::readInt)
    val name = readUTF()
    val baseFitId = readNullable(this::readInt)
    val shipTypeId = readInt()
    val skillSetId = readNullable(this::readInt)
    val tacticalMode = readNullable { StoredFit.StoredTacticalMode(readInt()) }
    val subsystems = readNullable {
        // The values read are handed over as an array in the order they were written, each element
        // either a subsystem or null.
        ValueByEnum<SubsystemType.Kind, StoredFit.StoredSubsystem?>(
            readList { readNullable { StoredFit.StoredSubsystem(readInt()) } }.toTypedArray()
        )
    }
    // List(4) reads the four racks in order, so slots[0] through slots[3] are high, medium, low
    // and rig.
    val slots = List(4) { readList { readNullable(this::readModule) } }
    val droneBay = readList(this::readDroneGroup)
    // List(8) reads the bays in the same order writeFit wrote them, so bays[0] is cargo and
    // bays[7] is heavy200.
    val bays = List(8) { readList { StoredFit.StoredCargoItem(readInt(), readInt()) } }
    return StoredFit(
        id = id,
        name = name,
        baseFitId = baseFitId,
        shipTypeId = shipTypeId,
        skillSetId = skillSetId,
        selectedTacticalModeId = tacticalMode,
        selectedSubsystems = subsystems,
        highSlots = slots[0],
        mediumSlots = slots[1],
        lowSlots = slots[2],
        rigSlots = slots[3],
        droneBay = droneBay,
        cargo = bays[0],
        fighterBay = bays[1],
        light10 = bays[2],
        light25 = bays[3],
        light45 = bays[4],
        heavy25 = bays[5],
        heavy90 = bays[6],
        heavy200 = bays[7],
        implants = readList { StoredFit.StoredImplant(readInt(), readBoolean()) },
        boosters = readList { StoredFit.StoredBooster(readInt(), readBoolean(), readList(this::readInt)) },
        commandEffectFitIds = readList(this::readInt),
        hostileEffectFitIds = readList(this::readInt),
        friendlyEffectFitIds = readList(this::readInt),
        moduleEffects = readList(this::readModule),
        droneEffects = readList(this::readDroneGroup),
    )
}

/**
 * The module's state is stored as its enum ordinal in a single byte and read back by indexing
 * Module.State.entries. Reordering or inserting State constants therefore changes what stored fits
 * mean.
 */
private fun DataOutput.writeModule(module: StoredFit.StoredModule) {
    writeInt(module.typeId)
    writeBoolean(module.enabled)
    writeByte(module.state.ordinal)
    writeNullable(module.chargeTypeId, this::writeInt)
    writeNullable(module.chargeHardpoint, this::writeInt)
    writeNullable(module.extraAttributes, this::writeMutation)
}

private fun DataInput.readModule() = StoredFit.StoredModule(
    typeId = readInt(),
    enabled = readBoolean(),
    state = Module.State.entries[readByte().toInt()],
    chargeTypeId = readNullable(this::readInt),
    chargeHardpoint = readNullable(this::readInt),
    extraAttributes = readNullable(this::readMutation),
)

/**
 * A drone group is written as type id, quantity and selected flag, then an optional mutation.
 */
private fun DataOutput.writeDroneGroup(droneGroup: StoredFit.StoredDroneGroup) {
    writeInt(droneGroup.typeId)
    writeInt(droneGroup.quantity)
    writeBoolean(droneGroup.selected)
    writeNullable(droneGroup.mutatedAttributes, this::writeMutation)
}

private fun DataInput.readDroneGroup() = StoredFit.StoredDroneGroup(
    typeId = readInt(),
    quantity = readInt(),
    selected = readBoolean(),
    mutatedAttributes = readNullable(this::readMutation),
)

/**
 * A mutation is written as its mutaplasmid id, then a count followed by (attribute id, Double
 * value) pairs.
 */
private fun DataOutput.writeMutation(mutation: StoredFit.StoredMutation) {
    writeInt(mutation.mutaplasmidId)
    writeList(mutation.valueByAttributeId.entries.toList()) { (attributeId, value) ->
        writeInt(attributeId)
        writeDouble(value)
    }
}

private fun DataInput.readMutation() = StoredFit.StoredMutation(
    mutaplasmidId = readInt(),
    valueByAttributeId = readList { readInt() to readDouble() }.toMap(),
)

/**
 * The value is written only when it is non-null. readNullable reads the flag and calls read only
 * when the flag is true, which keeps both sides in step.
 */
private inline fun <T : Any> DataOutput.writeNullable(value: T?, write: (T) -> Unit) {
    writeBoolean(value != null)
    if (value != null) write(value)
}

private inline fun <T : Any> DataInput.readNullable(read: () -> T): T? = if (readBoolean()) read() else null

/**
 * readList creates a list of the size it reads and calls read once per element. A negative count
 * from bad data makes List throw.
 */
private inline fun <T> DataOutput.writeList(list: List<T>, write: (T) -> Unit) {
    writeInt(list.size)
    list.forEach(write)
}

private inline fun <T> DataInput.readList(read: () -> T): List<T> = List(readInt()) { read() }
