package ixlavik.formats

import eve.data.EveData
import eve.data.EveItemType
import eve.data.ModuleSlotType
import eve.data.ModuleType
import eve.data.SubsystemType
import eve.data.TacticalModeType
import eve.data.utils.valueByEnum
import ixlavik.fitting.Fit
import ixlavik.fitting.Module
import ixlavik.fitting.isActivated
import ixlavik.storage.StoredFit
import ixlavik.ui.fiteditor.initialTacticalMode

/*
 * EFT's text format of a fit: a "[Ship, Fit name]" line, then blocks separated by blank lines: the low, medium, high
 * and rig slots ("Module, Charge", "/offline" after an offline one, "[Empty Low slot]" for an empty slot), the
 * subsystems or tactical mode, the drones ("Drone x5"), implants, boosters, cargo ("Item x100"), and last the
 * mutations. A mutated module or drone is written under its base type's name with the number of its mutation,
 * e.g. "Stasis Webifier II [1]", and the mutation as "[1] " followed by its [EftMutationDescriptor].
 */

private val EFT_HEADER = Regex("""\[([^,\]]+),(.*)]""")
/**
 * E.g. "[1] Stasis Webifier II"; the indented lines after it belong to the same mutation.
 */
private val EFT_MUTATION_HEADER = Regex("""\[(\d+)] (.+)""")
private val EFT_EMPTY_SLOT = Regex("""\[Empty (\w+) slot]""", RegexOption.IGNORE_CASE)
/**
 * Groups are 1 name, 2 mutation number after the name, 3 charge, 4 amount, 5 mutation number after
 * the amount, 6 offline. Every group after the lazy name is optional, so any non-empty line
 * matches. E.g. "Hobgoblin II x5 [2]" gives amount 5 and mutation 2.
 */
private val EFT_ITEM = Regex("""(.+?)(?: \[(\d+)])?(?:, (.+?))?(?: x(\d+))?(?: \[(\d+)])?( /offline)?""", RegexOption.IGNORE_CASE)
private const val EFT_OFFLINE_SUFFIX = " /offline"

/** The racks in the order EFT lists them, with the word for their empty slots. */
private val EFT_RACKS = listOf(
    ModuleSlotType.LOW to "Low",
    ModuleSlotType.MEDIUM to "Med",
    ModuleSlotType.HIGH to "High",
    ModuleSlotType.RIG to "Rig",
)

/**
 * An item read from an EFT fit, with the number of its mutation if it is mutated; the mutations come at the end of
 * the fit, so they are applied once it has all been read.
 */
class PossiblyMutated<T>(val value: T, val mutationNumber: Int?)

/**
 * Reads the fit in EFT format in [text]; null if it isn't one, or its ship is unknown. Items that are unknown or
 * don't belong are left out.
 */
fun fitFromEft(eveData: EveData, text: String): StoredFit? {
    // An empty text gives one empty line, which fails the header match.
    val lines = text.trim().lines()
    val header = EFT_HEADER.matchEntire(lines.first().trim()) ?: return null
    val shipType = eveData.shipTypeOrNull(header.groupValues[1].trim()) ?: return null

    // The blocks of items, and the mutations: "[n] Base type" and the indented lines after it
    val sections = mutableListOf(mutableListOf<String>())
    // A mutation whose text doesn't parse is dropped, and a repeated number keeps the last one.
    val mutationByNumber = mutableMapOf<Int, EftMutationDescriptor>()
    var lineIndex = 1
    while (lineIndex < lines.size) {
        val line = lines[lineIndex++]
        val mutationHeader = EFT_MUTATION_HEADER.matchEntire(line.trim())
        if (mutationHeader != null) {
            // The indented lines are consumed here so they don't become items.
            val mutationLines = lines.drop(lineIndex).takeWhile { it.isNotBlank() && it.first().isWhitespace() }
            lineIndex += mutationLines.size
            val descriptor = (listOf(mutationHeader.groupValues[2]) + mutationLines).joinToString("\n").toEftMutationDescriptor()
            descriptor?.let { mutationByNumber[mutationHeader.groupValues[1].toInt()] = it }
        } else if (line.isBlank()) {
            // Consecutive blank lines leave empty blocks, which yield no items.
            sections += mutableListOf<String>()
        } else {
            sections.last() += line.trim()
        }
    }

    // Null is an empty slot, kept so later modules keep their positions.
    val racks = ModuleSlotType.entries.associateWith { mutableListOf<PossiblyMutated<StoredFit.StoredModule>?>() }
    val subsystemTypeByKind = NewSubsystemTypeByKindMap()
    var tacticalModeType: TacticalModeType? = null
    val drones = NewDroneGroupList()
    val implants = NewImplantList()
    val boosters = NewBoosterList()
    val cargoItems = NewCargoItemList()

    // Returns false when the name isn't a module, so the caller tries the other kinds.
    fun readModule(item: MatchResult): Boolean {
        val moduleType = eveData.moduleTypeOrNull(item.name) ?: return false
        val storedModule = StoredFit.StoredModule(
            typeId = moduleType.itemId,
            enabled = true,
            state = if (item.groups[6] != null) Module.State.OFFLINE else moduleType.importedState(),
            chargeTypeId = item.groups[3]?.let { eveData.chargeTypeOrNull(it.value) }?.itemId,
            chargeHardpoint = null,
            extraAttributes = null,
        )
        // The rack comes from the module's slot type, not the block it was in. Its mutation is
        // attached once all mutations are read.
        racks.getValue(moduleType.slotType) += PossiblyMutated(storedModule, item.mutationNumber)
        return true
    }

    fun readOther(item: MatchResult): Boolean {
        // Kinds are tried in order: subsystem, this ship's tactical mode, implant, booster. A
        // later subsystem of the same kind, or a later tactical mode, replaces the earlier.
        eveData.subsystemTypeOrNull(item.name)?.let { subsystemTypeByKind[it.kind] = it; return true }
        eveData.tacticalModeTypesByShipType[shipType]?.values?.find { it.name == item.name }?.let { tacticalModeType = it; return true }
        eveData.implantTypeOrNull(item.name)?.let { implants += StoredFit.StoredImplant(it.itemId, enabled = true); return true }
        eveData.boosterTypeOrNull(item.name)?.let { boosters += StoredFit.StoredBooster(it.itemId, enabled = true, emptyList()); return true }
        return false
    }

    for (section in sections) {
        // This is never null, since every group after the name is optional and blocks hold only
        // non-blank lines.
        val items = section.map { EFT_ITEM.matchEntire(it)!! }
        // The first block of counted drones is the drone bay; counted items anywhere else are cargo
        val isDroneBay = drones.isEmpty() && items.isNotEmpty() && items.all { it.amount != null && eveData.droneTypeOrNull(it.name) != null }
        for ((line, item) in section.zip(items)) {
            val amount = item.amount
            // An empty-slot line with an unknown word gives null and falls through to the other
            // cases.
            val emptySlotType = EFT_EMPTY_SLOT.matchEntire(line)?.let { match ->
                EFT_RACKS.find { it.second.equals(match.groupValues[1], ignoreCase = true) }?.first
            }
            when {
                emptySlotType != null -> racks.getValue(emptySlotType) += null
                // The !! hold because isDroneBay required every line to name a drone type with an
                // amount. Only the first group is selected.
                isDroneBay -> drones += PossiblyMutated(
                    StoredFit.StoredDroneGroup(eveData.droneTypeOrNull(item.name)!!.itemId, amount!!, selected = drones.isEmpty(), null),
                    item.mutationNumber
                )
                // Counted lines outside the drone bay are cargo; an unknown type is dropped.
                amount != null -> eveData.cargoItemTypeOrNull(item.name)?.let { cargoItems += StoredFit.StoredCargoItem(it.itemId, amount) }
                else -> readModule(item) || readOther(item)
            }
        }
    }

    // Null when there is no number, no mutation with that number, or no mutaplasmid of that name
    // for the base type.
    fun mutation(mutationNumber: Int?, baseTypeId: Int): StoredFit.StoredMutation? {
        val descriptor = mutationByNumber[mutationNumber ?: return null] ?: return null
        // The id comes from a type eveData returned while reading.
        val baseType = eveData.itemTypeOrNull(baseTypeId)!!
        val mutaplasmid = eveData.mutaplasmidsMutating(baseType).find { it.name == descriptor.mutaplasmidName } ?: return null
        return StoredFit.StoredMutation(
            mutaplasmidId = mutaplasmid.id,
            valueByAttributeId = descriptor.attributeNamesAndValues.mapNotNull { (name, value) ->
                eveData.attributes[name]?.let { it.id to value }
            }.toMap()
        )
    }

    fun slots(slotType: ModuleSlotType) = racks.getValue(slotType).map { module ->
        module?.let { it.value.copy(extraAttributes = mutation(it.mutationNumber, it.value.typeId)) }
    }

    return StoredFit(
        name = header.groupValues[2].trim(),
        baseFitId = null,
        shipTypeId = shipType.itemId,
        selectedTacticalModeId = (tacticalModeType ?: initialTacticalMode(shipType))?.let { StoredFit.StoredTacticalMode(it) },
        selectedSubsystems = if (!shipType.usesSubsystems) null
            else valueByEnum<SubsystemType.Kind, StoredFit.StoredSubsystem?> { kind -> subsystemTypeByKind[kind]?.let { StoredFit.StoredSubsystem(it) } },
        highSlots = slots(ModuleSlotType.HIGH),
        mediumSlots = slots(ModuleSlotType.MEDIUM),
        lowSlots = slots(ModuleSlotType.LOW),
        rigSlots = slots(ModuleSlotType.RIG),
        droneBay = drones.map { it.value.copy(mutatedAttributes = mutation(it.mutationNumber, it.value.typeId)) },
        cargo = cargoItems,
        fighterBay = emptyList(),
        light10 = emptyList(),
        light25 = emptyList(),
        light45 = emptyList(),
        heavy25 = emptyList(),
        heavy90 = emptyList(),
        heavy200 = emptyList(),
        implants = implants,
        boosters = boosters,
    )
}

private val MatchResult.name: String get() = groupValues[1]

/**
 * The number may follow the name or the amount; the one after the name wins.
 */
private val MatchResult.mutationNumber: Int? get() = (groups[2] ?: groups[5])?.value?.toInt()

private val MatchResult.amount: Int? get() = groups[4]?.value?.toInt()

/**
 * The fit, named [fitName], in EFT format.
 */
fun Fit.toEft(fitName: String): String {
    // Numbered from 1 in the order eftName meets mutated types: module racks first, then drones.
    val mutations = mutableListOf<EftMutationDescriptor>()

    // The name of the type, or of its base type and the number of its mutation, which is added to the mutations
    fun EveItemType.eftName(): String {
        val mutation = mutation ?: return name
        mutations += EftMutationDescriptor(
            baseTypeName = mutation.baseType.name,
            mutaplasmidName = mutation.mutaplasmid.name,
            attributeNamesAndValues = mutation.mutatedAttributesAndValues().map { (attribute, value) ->
                attribute.name to (engine.mutatedValues[this to attribute] ?: value)
            }
        )
        // The size after adding is the new number, which matches index + 1 when they are written
        // out.
        return "${mutation.baseType.name} [${mutations.size}]"
    }

    val sections = mutableListOf<List<String>>()
    for ((slotType, slotName) in EFT_RACKS) {
        // Trailing empty slots are dropped; empty slots before a module are kept so positions
        // survive.
        sections += modules.slotsInRack(slotType).dropLastWhile { it == null }.map { module ->
            if (module == null) "[Empty $slotName slot]"
            else module.type.eftName() + module.loadedCharge?.let { ", ${it.type.name}" }.orEmpty() +
                if (module.state == Module.State.OFFLINE) EFT_OFFLINE_SUFFIX else ""
        }
    }
    // Sorting by kind gives a stable order; the tactical mode shares this block.
    sections += subsystemByKind.values.sortedBy { it.type.kind }.map { it.type.name } + listOfNotNull(tacticalMode?.type?.name)
    sections += drones.fitted.map { "${it.type.eftName()} x${it.size}" }
    sections += implants.fitted.map { it.type.name }
    sections += boosters.fitted.map { it.type.name }
    sections += cargohold.contents.map { "${it.type.name} x${it.amount}" }
    mutations.forEachIndexed { index, mutation -> sections += listOf("[${index + 1}] $mutation") }

    // Empty blocks are dropped, so absent sections add no extra blank lines.
    return "[${ship.type.name}, $fitName]\n" + sections.filter { it.isNotEmpty() }.joinToString("\n\n") { it.joinToString("\n") }
}

/**
 * The mutation in this text, as [EftMutationDescriptor.toString] writes it (the attributes' line may be missing when
 * there are none); null if the text isn't one.
 */
fun String.toEftMutationDescriptor(): EftMutationDescriptor? {
    val lines = trim().lines().map { it.trim() }
    // Expects the base type line, the mutaplasmid line and an optional attributes line; any other
    // count or a blank line is rejected.
    if ((lines.size !in 2..3) || lines.any { it.isEmpty() }) return null
    // E.g. "armorHP 1.05, cpu 30" gives ("armorHP", 1.05) and ("cpu", 30.0). A single non-numeric
    // value rejects the whole text.
    val attributeNamesAndValues = lines.getOrNull(2)?.split(",")?.map { attributeAndValue ->
        val value = attributeAndValue.substringAfterLast(' ').toDoubleOrNull() ?: return null
        attributeAndValue.trim().substringBeforeLast(' ') to value
    }
    return EftMutationDescriptor(lines[0], lines[1], attributeNamesAndValues.orEmpty())
}

/**
 * The state an imported module is put in: active if it can be activated, online otherwise.
 */
internal fun ModuleType.importedState(): Module.State =
    if (effects.any { it.isActivated }) Module.State.ACTIVE else Module.State.ONLINE

/**
 * The stored mutation of an imported module's type; null if it isn't mutated.
 */
internal fun importedExtraAttributes(type: ModuleType): StoredFit.StoredMutation? = type.mutation?.let { mutation ->
    StoredFit.StoredMutation(
        mutaplasmidId = mutation.mutaplasmid.id,
        valueByAttributeId = mutation.mutatedAttributesAndValues().associate { (attribute, value) -> attribute.id to value }
    )
}
