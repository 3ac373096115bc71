/*
 * Reads the bundled JSON resource into serializable data classes and converts them into the
 * program's EveData model. loadBundled reads and decodes the text, then toEveData builds the
 * attributes first, because effects, modifiers, item types, skills and mutaplasmids all resolve
 * attribute ids through them. It then builds effects, then groups and names, then item types, then
 * mutaplasmids. Item types are sorted so that ships come first, because each tactical mode finds
 * its ship by name in a map that is filled while ships are built. slotType chooses a module's slot
 * from its effects.
 */
package eve.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.roundToInt


/**
 * The name of the bundled data resource.
 */
private const val BUNDLED_DATA_RESOURCE = "/eve-data.json"

/**
 * The category ids of the kinds of item types.
 */
internal const val CATEGORY_SHIP = 6
/**
 * toEveData compares a group's category with these ids to choose the item type class; the private
 * ones are read only in this file.
 */
private const val CATEGORY_MODULE = 7
internal const val CATEGORY_CHARGE = 8
internal const val CATEGORY_SKILL = 16
private const val CATEGORY_DRONE = 18
internal const val CATEGORY_IMPLANT = 20
internal const val CATEGORY_SUBSYSTEM = 32
/**
 * These are group ids, not category ids, and toEveData checks them before any category check.
 */
private const val GROUP_BOOSTER = 303
private const val GROUP_TACTICAL_MODE = 1306


/**
 * The bundled data file: EVE's static data, reduced to what the program uses.
 */
@Serializable
private class DataFile(
    val attributes: List<AttributeData>,
    val effects: List<EffectData>,
    val groups: List<GroupData>,
    val marketGroups: List<NamedData>,
    val metaGroups: List<NamedData>,
    val races: List<NamedData>,
    val types: List<TypeData>,
    val mutaplasmids: List<MutaplasmidData>,
    val auxiliaryShipType: Int
)

/**
 * The same id-and-name shape is used for market groups, meta groups and races.
 */
@Serializable
private class NamedData(val id: Int, val name: String)

@Serializable
private class GroupData(val id: Int, val name: String, val category: Int)

/**
 * [int] marks the attributes whose values are integers.
 */
@Serializable
private class AttributeData(
    val id: Int,
    val name: String,
    val default: Double = 0.0,
    val stackable: Boolean = true,
    val highIsGood: Boolean = true,
    val int: Boolean = false
)

/**
 * The attributes are given by id; [chance] is the attribute with the chance of a booster side effect.
 * Each modifier is [domain, function, modified attribute, modifying attribute, operation] followed by the group id or
 * skill id that the function filters by; domain, function and operation as in EVE's data, e.g. "shipID",
 * "LocationGroup" (for LocationGroupModifier) and 6.
 */
@Serializable
private class EffectData(
    val id: Int,
    val name: String,
    val category: Int,
    val offensive: Boolean = false,
    val assistive: Boolean = false,
    val duration: Int? = null,
    val discharge: Int? = null,
    val range: Int? = null,
    val falloff: Int? = null,
    val tracking: Int? = null,
    val chance: Int? = null,
    val modifiers: List<JsonArray> = emptyList()
)

/**
 * [attrs] maps attribute ids to values; [parent] is the variation parent type, if any.
 */
@Serializable
private class TypeData(
    val id: Int,
    val name: String,
    val group: Int,
    val market: Int? = null,
    val race: Int? = null,
    val volume: Double = 0.0,
    val meta: Int? = null,
    val parent: Int? = null,
    val attrs: Map<Int, Double> = emptyMap(),
    val effects: List<Int> = emptyList()
)

/**
 * [attributes] maps attribute ids to the range of the factor the mutaplasmid multiplies them by.
 */
@Serializable
private class MutaplasmidData(
    val id: Int,
    val name: String,
    val result: Int,
    val resultName: String,
    val types: List<Int>,
    val attributes: Map<Int, List<Double>>
)


/**
 * Maps the domain string of a modifier, its first element, to the model's enum. getValue throws
 * NoSuchElementException for a string not listed here, so such a modifier makes loading fail.
 */
private val DOMAINS = mapOf(
    "itemID" to AttributeModifier.Domain.ITEM,
    "shipID" to AttributeModifier.Domain.SHIP,
    "charID" to AttributeModifier.Domain.CHARACTER,
    "otherID" to AttributeModifier.Domain.OTHER,
    "targetID" to AttributeModifier.Domain.TARGET,
    "structureID" to AttributeModifier.Domain.STRUCTURE
)

/**
 * Maps a modifier's second element to its function. As with DOMAINS, a string not listed here
 * makes getValue throw during loading.
 */
private val FUNCTIONS = mapOf(
    "Item" to AttributeModifier.Function.ITEM,
    "Location" to AttributeModifier.Function.LOCATION,
    "LocationGroup" to AttributeModifier.Function.LOCATION_GROUP,
    "LocationRequiredSkill" to AttributeModifier.Function.LOCATION_REQUIRED_SKILL,
    "OwnerRequiredSkill" to AttributeModifier.Function.OWNER_REQUIRED_SKILL
)


/**
 * Loads the bundled data resource.
 */
internal fun loadBundled(): EveData {
    // The leading "/" resolves the name from the classpath root. use closes the stream after
    // reading, and a missing resource raises IllegalStateException.
    val text = EveData::class.java.getResourceAsStream(BUNDLED_DATA_RESOURCE)
        ?.use { it.readBytes().decodeToString() }
        ?: throw IllegalStateException("Missing resource $BUNDLED_DATA_RESOURCE")
    // Json with its default configuration is used, so any key in the file that the data classes do
    // not declare makes decoding throw.
    return Json.decodeFromString<DataFile>(text).toEveData()
}


/**
 * Order matters in this function: each step looks up objects that an earlier step built.
 */
private fun DataFile.toEveData(): EveData {
    // An attribute marked int gets roundToInt as its last argument; every other attribute gets a
    // function that returns the value unchanged.
    val attributeList = attributes.map {
        if (it.int)
            Attribute(it.id, it.name, it.default, it.stackable, it.highIsGood, Double::roundToInt)
        else
            Attribute(it.id, it.name, it.default, it.stackable, it.highIsGood) { value -> value }
    }
    // From here on, "attributes" means this lookup and no longer the decoded list, so every
    // attributes[id] below resolves an id to an Attribute.
    val attributes = Attributes(attributeList)
    // A null id stays null, so an effect's optional duration, discharge, range, falloff and
    // tracking attributes can be absent.
    fun attribute(id: Int?) = id?.let { attributes[it] }

    // data.category is used as an index into Effect.Category.entries, so a value outside the
    // enum's range throws IndexOutOfBoundsException.
    val effectById = effects.associate { data ->
        data.id to Effect(
            id = data.id,
            name = data.name,
            category = Effect.Category.entries[data.category],
            isOffensive = data.offensive,
            isAssistive = data.assistive,
            durationAttribute = attribute(data.duration),
            dischargeAttribute = attribute(data.discharge),
            rangeAttribute = attribute(data.range),
            falloffAttribute = attribute(data.falloff),
            trackingSpeedAttribute = attribute(data.tracking),
            modifiers = data.modifiers.map { modifier ->
                val values = modifier.map { it.jsonPrimitive }
                val function = FUNCTIONS.getValue(values[1].content)
                // The sixth element is optional; getOrNull gives null when a modifier has only
                // five elements.
                val filterId = values.getOrNull(5)?.int
                // The stored operation is one below the enum position: a stored 6 selects
                // entries[7], and -1 selects entries[0]. The filter id becomes groupId only for
                // LOCATION_GROUP; for every other function it becomes skillTypeId.
                AttributeModifier(
                    domain = DOMAINS.getValue(values[0].content),
                    function = function,
                    modifiedAttribute = attributes[values[2].int],
                    modifyingAttribute = attributes[values[3].int],
                    operation = AttributeModifier.Operation.entries[values[4].int + 1],
                    groupId = filterId.takeIf { function == AttributeModifier.Function.LOCATION_GROUP },
                    skillTypeId = filterId.takeIf { function != AttributeModifier.Function.LOCATION_GROUP }
                )
            }
        )
    }
    // Only effects that name a chance attribute appear in this map; a booster's side effects are
    // exactly those of its effects found here.
    val sideEffectChanceByEffectId = effects.mapNotNull { data -> data.chance?.let { data.id to attributes[it] } }.toMap()

    // Each group is keyed by id. The getValue calls below throw if an item type or market id
    // refers to a group that is not in the file, whereas an unknown race id gives a null race.
    val groupById = groups.associate { it.id to ItemGroup(it.id, it.name, it.category) }
    val marketGroupById = marketGroups.associate { it.id to MarketGroup(it.id, it.name) }
    val metaGroupById = metaGroups.associate { it.id to MetaGroup(it.id, it.name) }
    val raceById = races.associate { it.id to Race(it.id, it.name) }

    val itemTypes = mutableListOf<EveItemType>()
    val shipTypeIdByName = mutableMapOf<String, Int>()
    // sortedBy on a Boolean puts false before true, so ship types come first. The sort is stable,
    // so the file's order is kept within each part.
    for (data in types.sortedBy { groupById.getValue(it.group).categoryId != CATEGORY_SHIP }) {
        val group = groupById.getValue(data.group)
        val facts = ItemTypeFacts(
            itemId = data.id,
            name = data.name,
            group = group,
            marketGroup = data.market?.let(marketGroupById::getValue),
            race = data.race?.let(raceById::get),
            volume = data.volume,
            metaGroupId = data.meta,
            variationParentTypeId = data.parent ?: data.id,
            attributeValues = data.attrs.mapKeys { attributes[it.key] },
            effects = data.effects.map(effectById::getValue)
        )
        // Tactical modes and boosters are checked first, before any category check; reordering
        // these branches would send them into the general category classes.
        itemTypes += when {
            // Each single call throws unless exactly one Kind name and exactly one ship name match
            // the mode's name. The ship prefix must be followed by a space, so a ship named
            // "Confessor" matches "Confessor Defense Mode".
            group.id == GROUP_TACTICAL_MODE -> {
                // Tactical modes are named after their ship and kind, e.g. "Confessor Defense Mode"
                val kind = TacticalModeType.Kind.entries.single { data.name.contains(it.name, ignoreCase = true) }
                val shipName = shipTypeIdByName.keys.single { data.name.startsWith("$it ") }
                TacticalModeType(facts, kind, shipTypeIdByName.getValue(shipName))
            }
            group.id == GROUP_BOOSTER -> BoosterType(
                facts,
                facts.effects.mapNotNull { effect -> sideEffectChanceByEffectId[effect.id]?.let { BoosterType.SideEffect(effect, it) } }
            )
            // Recording the name here is what lets later tactical modes find their ship, which
            // works only because of the ship-first sort.
            group.categoryId == CATEGORY_SHIP -> ShipType(facts).also { shipTypeIdByName[data.name] = data.id }
            // slotType throws if none of the module's effects is a slot effect.
            group.categoryId == CATEGORY_MODULE -> ModuleType(facts, slotType(facts.effects))
            group.categoryId == CATEGORY_CHARGE -> ChargeType(facts)
            group.categoryId == CATEGORY_DRONE -> DroneType(facts)
            group.categoryId == CATEGORY_IMPLANT -> ImplantType(facts)
            group.categoryId == CATEGORY_SUBSYSTEM -> SubsystemType(facts)
            // getValue throws if a skill lacks either attribute value. The stored double is
            // rounded before lookup, so for example 165.0 becomes attribute id 165.
            group.categoryId == CATEGORY_SKILL -> SkillType(
                facts,
                primaryAttribute = attributes[data.attrs.getValue(ATTR_PRIMARY_ATTRIBUTE).roundToInt()],
                secondaryAttribute = attributes[data.attrs.getValue(ATTR_SECONDARY_ATTRIBUTE).roundToInt()]
            )
            else -> MiscItemType(facts)
        }
    }

    // Each range list gives a closed range from its first to its second element; any further
    // elements are ignored.
    val mutaplasmids = mutaplasmids.map { data ->
        Mutaplasmid(
            id = data.id,
            name = data.name,
            mutatedTypeIds = data.types.toSet(),
            resultTypeId = data.result,
            resultTypeName = data.resultName,
            attributeMutations = data.attributes.map { (attributeId, range) ->
                AttributeMutation(attributeId, range[0]..range[1], attributes[attributeId].highIsGood)
            }
        )
    }

    return EveData(
        attributes = attributes,
        itemTypes = itemTypes,
        metaGroups = MetaGroups(metaGroupById),
        races = Races(raceById),
        mutaplasmids = mutaplasmids,
        auxiliaryShipTypeId = auxiliaryShipType
    )
}


/**
 * The effects are scanned in list order, and the first one that maps to a slot decides the result.
 * firstNotNullOf throws NoSuchElementException when no effect maps to a slot.
 */
private fun slotType(effects: List<Effect>): ModuleSlotType = effects.firstNotNullOf {
    when (it.id) {
        EFFECT_HIGH_POWER -> ModuleSlotType.HIGH
        EFFECT_MED_POWER -> ModuleSlotType.MEDIUM
        EFFECT_LOW_POWER -> ModuleSlotType.LOW
        EFFECT_RIG_SLOT -> ModuleSlotType.RIG
        else -> null
    }
}
