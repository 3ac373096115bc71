package eve.data

import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum
import kotlin.math.roundToInt


/**
 * The facts every item type has; the kinds of item types read their own properties from its attribute values.
 */
internal data class ItemTypeFacts(
    val itemId: Int,
    val name: String,
    val group: ItemGroup,
    val marketGroup: MarketGroup?,
    val race: Race?,
    val volume: Double,
    val metaGroupId: Int?,
    val variationParentTypeId: Int,
    val attributeValues: Map<Attribute<*>, Double>,
    val effects: List<Effect>,
    val mutation: Mutation? = null
)


/**
 * The base of all item types. Types are equal only to themselves.
 */
abstract class EveItemType internal constructor(internal val facts: ItemTypeFacts) {

    /**
     * Each property reads through facts, so a mutated type's copied facts supply its values.
     */
    val itemId: Int get() = facts.itemId
    val name: String get() = facts.name
    val group: ItemGroup get() = facts.group
    val groupId: Int get() = facts.group.id
    val categoryId: Int get() = facts.group.categoryId
    val marketGroup: MarketGroup? get() = facts.marketGroup
    val race: Race? get() = facts.race
    val volume: Double get() = facts.volume
    val metaGroupId: Int? get() = facts.metaGroupId

    /**
     * The id of the type whose variations this type is one of; the type's own id if it has no parent.
     */
    val variationParentTypeId: Int get() = facts.variationParentTypeId

    /**
     * The raw (unmodified) values of the type's attributes; attributes not here have their default value.
     */
    val attributeValues: Map<Attribute<*>, Double> get() = facts.attributeValues

    val effects: List<Effect> get() = facts.effects

    /**
     * How this type was made from a base type by a mutaplasmid; null if it is not mutated.
     */
    val mutation: Mutation? get() = facts.mutation

    /**
     * Built once per instance, when the base constructor runs. It is keyed by id so subclasses can
     * look up attributes by id without Attribute objects.
     */
    private val valueById: Map<Int, Double> = facts.attributeValues.mapKeys { it.key.id }

    /**
     * The raw value of the attribute with the given id, or null if the type doesn't have it.
     */
    protected fun value(attributeId: Int): Double? = valueById[attributeId]

    /**
     * Rounds to the nearest integer, e.g. 2.6 gives 3. A NaN value throws
     * IllegalArgumentException.
     */
    protected fun intValue(attributeId: Int): Int? = value(attributeId)?.roundToInt()

    /**
     * A missing attribute reads as 0.0, not as the attribute's default value.
     */
    protected fun valueOrZero(attributeId: Int): Double = valueById[attributeId] ?: 0.0

    /**
     * The damage the type deals of each type; null if it has none of the damage attributes.
     */
    internal val damage: ValueByEnum<DamageType, Double>?
        get() = if (DamageType.entries.all { value(DAMAGE_ATTRIBUTES[it]) == null }) null
            else valueByEnum { valueOrZero(DAMAGE_ATTRIBUTES[it]) }

    val metaLevel: Int? get() = intValue(ATTR_META_LEVEL)

    val techLevel: Int? get() = intValue(ATTR_TECH_LEVEL)

    /**
     * The skills (and levels) required to use this type directly.
     */
    val requiredSkills: List<SkillRequirement> by lazy {
        // Pairs are read in the order of REQUIRED_SKILL_ATTRIBUTES. A pair without a skill is
        // skipped, and a skill without a level gets level 0.
        REQUIRED_SKILL_ATTRIBUTES.mapNotNull { (skillAttr, levelAttr) ->
            val skillId = intValue(skillAttr) ?: return@mapNotNull null
            SkillRequirement(skillId, intValue(levelAttr) ?: 0)
        }
    }

    /**
     * Checks direct requirements only; the skills those skills require are not followed.
     */
    fun isSkillRequired(skillId: Int): Boolean = requiredSkills.any { it.skillId == skillId }

    /**
     * Attributes are keys by id, so any Attribute with the same id matches.
     */
    fun hasAttribute(attribute: Attribute<*>): Boolean = attribute in facts.attributeValues

    /**
     * The raw value of the attribute; throws if the type doesn't have it.
     */
    fun <T : Any> attributeValue(attribute: Attribute<T>): T =
        attribute.valueOf(facts.attributeValues[attribute] ?: throw IllegalArgumentException("$this has no attribute $attribute"))

    override fun toString() = name

}


/**
 * A skill required to use an item type, at a level.
 */
data class SkillRequirement(val skillId: Int, val level: Int)


/**
 * A group of item types, in a category.
 */
data class ItemGroup(val id: Int, val name: String, val categoryId: Int)


/**
 * As data classes, two groups are equal only when id and name both match.
 */
data class MarketGroup(val id: Int, val name: String)


data class Race(val id: Int, val name: String)


data class MetaGroup(val id: Int, val name: String)


/**
 * An item type that can be used in space: fitted as a module or launched as a drone.
 */
abstract class ModuleOrDroneType internal constructor(facts: ItemTypeFacts) : EveItemType(facts)


/**
 * A ship hull; the properties are the hull's unmodified attribute values.
 */
class ShipType internal constructor(facts: ItemTypeFacts) : EveItemType(facts) {

    val signatureRadius: Double get() = valueOrZero(ATTR_SIGNATURE_RADIUS)

    /**
     * The cargohold's capacity, in m³.
     */
    val cargoCapacity: Double get() = valueOrZero(ATTR_CAPACITY)

    /**
     * Each ship creates its own instances. Defense and Sensors read their values in their
     * constructors, while the other classes read them on each access.
     */
    val fitting = Fitting()
    val drones = Drones()
    val defenses = Defenses()
    val capacitor = Capacitor()
    val targeting = Targeting()
    val propulsion = Propulsion()

    /**
     * Whether the ship is a strategic cruiser, fitted with subsystems.
     */
    val usesSubsystems: Boolean get() = (intValue(ATTR_MAX_SUBSYSTEMS) ?: 0) > 0

    inner class Fitting {
        val slots = Slots()
        val cpu: Double get() = valueOrZero(ATTR_CPU_OUTPUT)  // tf
        val power: Double get() = valueOrZero(ATTR_POWER_OUTPUT)  // MW
        val calibration: Int get() = intValue(ATTR_UPGRADE_CAPACITY) ?: 0
        val turretHardpoints: Int get() = intValue(ATTR_TURRET_SLOTS) ?: 0
        val launcherHardpoints: Int get() = intValue(ATTR_LAUNCHER_SLOTS) ?: 0

        /**
         * The size of the rigs the ship fits; null if it can't fit rigs.
         */
        val rigSize: ItemSize? get() = itemSize(intValue(ATTR_RIG_SIZE))
    }

    inner class Slots {
        val high: Int get() = intValue(ATTR_HIGH_SLOTS) ?: 0
        val med: Int get() = intValue(ATTR_MED_SLOTS) ?: 0
        val low: Int get() = intValue(ATTR_LOW_SLOTS) ?: 0
        val rig: Int get() = intValue(ATTR_RIG_SLOTS) ?: 0

        /**
         * The when is exhaustive, so adding a slot type forces a new branch here.
         */
        fun count(slotType: ModuleSlotType) = when (slotType) {
            ModuleSlotType.HIGH -> high
            ModuleSlotType.MEDIUM -> med
            ModuleSlotType.LOW -> low
            ModuleSlotType.RIG -> rig
        }
    }

    inner class Drones {
        val capacity: Int get() = intValue(ATTR_DRONE_CAPACITY) ?: 0  // m³
        val bandwidth: Double get() = valueOrZero(ATTR_DRONE_BANDWIDTH)  // Mbit/s
    }

    inner class Defenses {
        val structure = Defense(ATTR_STRUCTURE_HP, STRUCTURE_RESONANCE_ATTRIBUTES)
        val armor = Defense(ATTR_ARMOR_HP, ARMOR_RESONANCE_ATTRIBUTES)
        val shield = ShieldDefense()
    }

    /**
     * A layer of defense: hitpoints and the resonance (1 - resistance) to each damage type.
     */
    open inner class Defense(hpAttributeId: Int, resonanceAttributeIds: ValueByEnum<DamageType, Int>) {
        /**
         * A missing hp attribute gives 0.0. A missing resonance gives 1.0, i.e. no resistance to
         * that damage type.
         */
        val hp: Double = valueOrZero(hpAttributeId)
        val resonances: ValueByEnum<DamageType, Double> = valueByEnum { value(resonanceAttributeIds[it]) ?: 1.0 }
    }

    inner class ShieldDefense : Defense(ATTR_SHIELD_HP, SHIELD_RESONANCE_ATTRIBUTES) {
        val rechargeRate: Double get() = valueOrZero(ATTR_SHIELD_RECHARGE_RATE)  // ms
    }

    inner class Capacitor {
        val capacity: Double get() = valueOrZero(ATTR_CAPACITOR_CAPACITY)  // GJ
        val rechargeRate: Double get() = valueOrZero(ATTR_CAPACITOR_RECHARGE_RATE)  // ms
    }

    inner class Targeting {
        val targetingRange: Double get() = valueOrZero(ATTR_MAX_TARGET_RANGE)  // m
        val maxLockedTargets: Int get() = intValue(ATTR_MAX_LOCKED_TARGETS) ?: 0
        val scanResolution: Double get() = valueOrZero(ATTR_SCAN_RESOLUTION)  // mm
        val sensors = Sensors()
    }

    /**
     * The ship's sensors: the type with the largest strength.
     */
    inner class Sensors {
        val strengths: ValueByEnum<SensorType, Double> = valueByEnum { valueOrZero(SENSOR_STRENGTH_ATTRIBUTES[it]) }
        /**
         * maxBy keeps the first of equal strengths, so ties go to the earlier entry. A ship with
         * all strengths zero reads as RADAR.
         */
        val type: SensorType = SensorType.entries.maxBy { strengths[it] }
        val strength: Double get() = strengths[type]
    }

    inner class Propulsion {
        val mass: Double get() = valueOrZero(ATTR_MASS)  // kg
        val inertiaModifier: Double get() = valueOrZero(ATTR_AGILITY)
        val maxVelocity: Double get() = valueOrZero(ATTR_MAX_VELOCITY)  // m/s
    }

    /**
     * Whether the module can be fitted to this hull: the hull has a slot for it, a hardpoint if it needs one,
     * the right rig size for rigs, and is among the ships the module is restricted to, if it is.
     */
    fun canFit(moduleType: ModuleType): Boolean {
        // A hull with no slot of the module's type rejects it before any other check.
        if (fitting.slots.count(moduleType.slotType) == 0) return false
        if (moduleType.isTurret && (fitting.turretHardpoints == 0)) return false
        if (moduleType.isLauncher && (fitting.launcherHardpoints == 0)) return false
        // Rigs must match the hull's rig size exactly; both sizes come from the same attribute id.
        if ((moduleType.slotType == ModuleSlotType.RIG) && (moduleType.rigSize != fitting.rigSize)) return false
        val shipGroups = moduleType.canFitShipGroups
        val shipTypes = moduleType.canFitShipTypes
        // Both sets empty means the module has no restriction, so it fits any hull that passed the
        // checks above.
        if (shipGroups.isEmpty() && shipTypes.isEmpty()) return true
        // Matching either a listed group or a listed type is enough.
        return (groupId in shipGroups) || (itemId in shipTypes)
    }

}


/**
 * A module: fitted to a ship's slot.
 */
class ModuleType internal constructor(
    facts: ItemTypeFacts,
    val slotType: ModuleSlotType
) : ModuleOrDroneType(facts) {

    /**
     * The size of rig; null for non-rigs.
     */
    val rigSize: ItemSize? get() = if (slotType == ModuleSlotType.RIG) itemSize(intValue(ATTR_RIG_SIZE)) else null

    /**
     * The size of the charges the module loads; null if it loads charges of any size, or none.
     */
    val chargeSize: ItemSize? get() = itemSize(intValue(ATTR_CHARGE_SIZE))

    /**
     * The number of charges used per activation; null if the module uses no charges.
     */
    val chargesConsumed: Int? get() = intValue(ATTR_CHARGE_RATE)

    /**
     * The ids of the groups of charges the module loads.
     */
    val chargeGroups: Set<Int> by lazy { CHARGE_GROUP_ATTRIBUTES.mapNotNullTo(mutableSetOf()) { intValue(it) } }

    /**
     * Whether the module takes a turret hardpoint.
     */
    val isTurret: Boolean get() = effects.any { it.id == EFFECT_TURRET_FITTED }

    /**
     * Whether the module takes a launcher hardpoint.
     */
    val isLauncher: Boolean get() = effects.any { it.id == EFFECT_LAUNCHER_FITTED }

    /**
     * The groups and types of the ships the module is restricted to; both empty if it isn't.
     */
    val canFitShipGroups: Set<Int> by lazy { CAN_FIT_SHIP_GROUP_ATTRIBUTES.mapNotNullTo(mutableSetOf()) { intValue(it) } }
    val canFitShipTypes: Set<Int> by lazy { CAN_FIT_SHIP_TYPE_ATTRIBUTES.mapNotNullTo(mutableSetOf()) { intValue(it) } }

    /**
     * Whether the module can be overloaded (it has an overload effect).
     */
    val isOverloadable: Boolean get() = effects.any { it.category == Effect.Category.OVERLOAD }

    /**
     * Whether the module can load the charge: of a group it loads, of its charge size and fitting in its capacity.
     */
    fun canLoadCharge(chargeType: ChargeType): Boolean {
        // A module with no charge groups loads no charges at all.
        if (chargeType.groupId !in chargeGroups) return false
        val size = chargeSize
        // A module without a charge size accepts charges of any size.
        if ((size != null) && (chargeType.chargeSize != size)) return false
        // The charge must fit the module's capacity, e.g. 0.01 m³ fits a 0.5 m³ capacity. A module
        // without the capacity attribute only takes charges of zero volume.
        return chargeType.volume <= valueOrZero(ATTR_CAPACITY)
    }

    /**
     * Returns this module mutated by the mutaplasmid, with the given name and attribute values.
     */
    @Suppress("UNUSED_PARAMETER")
    fun mutated(
        eveData: EveData,
        mutaplasmid: Mutaplasmid,
        name: String,
        valueByAttribute: Map<Attribute<*>, Double>
    ): ModuleType = ModuleType(mutatedFacts(this, mutaplasmid, name, valueByAttribute), slotType)

}


/**
 * A charge: ammunition, crystals, scripts, capacitor booster charges, probes, bombs, nanite paste etc.
 */
class ChargeType internal constructor(facts: ItemTypeFacts) : EveItemType(facts) {

    /**
     * Uses the same size attribute and numbering as ModuleType.chargeSize, so the two compare
     * directly in canLoadCharge.
     */
    val chargeSize: ItemSize? get() = itemSize(intValue(ATTR_CHARGE_SIZE))

    /**
     * The capacitor energy a capacitor booster charge gives, in GJ; null for other charges.
     */
    val capacitorBonus: Double? get() = value(ATTR_CAPACITOR_BONUS)

    /**
     * The sum of the charge's damage of all types; null if it deals no damage.
     */
    val totalDamage: Double? get() = damage?.values?.sum()

    /**
     * The damage type of which the charge deals the most; null if it deals no damage.
     */
    val primaryDamageType: DamageType? get() = primaryDamageTypeOf(this)

    /**
     * Whether the crystal can get damaged; null if the charge is not a crystal.
     */
    val crystalGetsDamaged: Boolean? get() = value(ATTR_CRYSTALS_GET_DAMAGED)?.let { it != 0.0 }

    val crystalVolatilityChance: Double? get() = value(ATTR_CRYSTAL_VOLATILITY_CHANCE)

    val crystalVolatilityDamage: Double? get() = value(ATTR_CRYSTAL_VOLATILITY_DAMAGE)

}


/**
 * A drone.
 */
class DroneType internal constructor(facts: ItemTypeFacts) : ModuleOrDroneType(facts) {

    /**
     * The bandwidth a drone uses when launched, in Mbit/s.
     */
    val bandwidthUsed: Int get() = intValue(ATTR_DRONE_BANDWIDTH_USED) ?: 0

    /**
     * The damage type of which the drone deals the most; null if it deals no damage.
     */
    val primaryDamageType: DamageType? get() = primaryDamageTypeOf(this)

    /**
     * The type this drone was mutated from, or the drone itself if it is not mutated.
     */
    val baseType: DroneType get() = (mutation?.baseType as DroneType?) ?: this

    /**
     * Returns this drone mutated by the mutaplasmid, with the given name and attribute values.
     */
    @Suppress("UNUSED_PARAMETER")
    fun mutated(
        eveData: EveData,
        mutaplasmid: Mutaplasmid,
        name: String,
        valueByAttribute: Map<Attribute<*>, Double>
    ): DroneType = DroneType(mutatedFacts(this, mutaplasmid, name, valueByAttribute))

}


/**
 * An implant, plugged into a numbered slot.
 */
class ImplantType internal constructor(facts: ItemTypeFacts) : EveItemType(facts) {

    /**
     * A type without the attribute gets slot 0.
     */
    val slot: Int get() = intValue(ATTR_IMPLANTNESS) ?: 0

}


/**
 * A booster, taken into a numbered slot; its side effects may or may not occur.
 */
class BoosterType internal constructor(
    facts: ItemTypeFacts,
    val sideEffects: List<SideEffect>
) : EveItemType(facts) {

    /**
     * A type without the attribute gets slot 0.
     */
    val slot: Int get() = intValue(ATTR_BOOSTERNESS) ?: 0

    /**
     * A side effect of a booster: an [effect] that occurs with the probability in [chanceAttribute].
     */
    class SideEffect internal constructor(val effect: Effect, val chanceAttribute: Attribute<*>) {
        /**
         * Prints as the effect's name.
         */
        override fun toString() = effect.name
    }

}


/**
 * A strategic cruiser's subsystem, of one of four kinds.
 */
class SubsystemType internal constructor(facts: ItemTypeFacts) : EveItemType(facts) {

    /**
     * Entries must follow the order of the subsystem slot ids, starting from the core slot's,
     * because kind indexes this list by their difference.
     */
    enum class Kind {
        CORE,
        DEFENSIVE,
        OFFENSIVE,
        PROPULSION
    }

    /**
     * A type without the slot attribute counts as CORE. A slot value outside the four kinds throws
     * IndexOutOfBoundsException.
     */
    val kind: Kind get() = Kind.entries[(intValue(ATTR_SUBSYSTEM_SLOT) ?: SUBSYSTEM_SLOT_CORE) - SUBSYSTEM_SLOT_CORE]

    /**
     * The id of the ship the subsystem fits.
     */
    val shipTypeId: Int get() = intValue(ATTR_FITS_TO_SHIP_TYPE) ?: 0

}


/**
 * A tactical destroyer's mode, of one of three kinds.
 */
class TacticalModeType internal constructor(
    facts: ItemTypeFacts,
    val kind: Kind,
    val shipTypeId: Int
) : EveItemType(facts) {

    /**
     * EveData lists each ship's modes in this order and requires exactly one mode of each kind. A
     * ship with a missing or doubled kind makes loading throw.
     */
    enum class Kind {
        DEFENSE,
        PROPULSION,
        SHARPSHOOTER
    }

}


/**
 * A skill.
 */
class SkillType internal constructor(
    facts: ItemTypeFacts,
    val primaryAttribute: Attribute<*>,
    val secondaryAttribute: Attribute<*>
) : EveItemType(facts) {

    /**
     * A missing multiplier counts as 1.
     */
    val trainingTimeMultiplier: Int get() = intValue(ATTR_SKILL_TIME_CONSTANT) ?: 1

}


/**
 * Any other item type that can be put into a cargohold.
 */
class MiscItemType internal constructor(facts: ItemTypeFacts) : EveItemType(facts)


/**
 * A mutaplasmid: mutates each of its [mutatedTypeIds] into the type of [resultTypeId], multiplying the values of the
 * attributes in [attributeMutations] by a factor in the mutation's range.
 */
data class Mutaplasmid(
    val id: Int,
    val name: String,
    val mutatedTypeIds: Set<Int>,
    val resultTypeId: Int,
    val resultTypeName: String,
    val attributeMutations: List<AttributeMutation>
) {

    /**
     * The mutaplasmid's grade, the first word of its name (e.g. "Decayed").
     */
    val shortName: String get() = name.substringBefore(' ')

}


/**
 * How a mutaplasmid changes an attribute: its base value is multiplied by a factor in [range].
 */
data class AttributeMutation(val attributeId: Int, val range: ClosedFloatingPointRange<Double>, val highIsGood: Boolean)


/**
 * How a mutated type was made: its base type, the mutaplasmid and the attribute values it got.
 */
class Mutation(
    val baseType: EveItemType,
    val mutaplasmid: Mutaplasmid,
    private val valueByAttribute: Map<Attribute<*>, Double>
) {

    /**
     * Returns a new list, in the map's iteration order.
     */
    fun mutatedAttributesAndValues(): List<Pair<Attribute<*>, Double>> = valueByAttribute.toList()

}


/**
 * The facts of [baseType] mutated by [mutaplasmid] into a type with the given name and attribute values.
 */
private fun mutatedFacts(
    baseType: EveItemType,
    mutaplasmid: Mutaplasmid,
    name: String,
    valueByAttribute: Map<Attribute<*>, Double>
) = baseType.facts.copy(
    itemId = mutaplasmid.resultTypeId,
    name = name,
    attributeValues = baseType.attributeValues + valueByAttribute,
    mutation = Mutation(baseType, mutaplasmid, valueByAttribute)
)


/**
 * Converts EVE's size number: 1 gives SMALL and 4 gives CAPITAL. Null, 0 and values above 4 give
 * null.
 */
private fun itemSize(value: Int?): ItemSize? = value?.let { ItemSize.entries.getOrNull(it - 1) }


private fun primaryDamageTypeOf(type: EveItemType): DamageType? {
    val damage = type.damage ?: return null
    // Ties go to the earlier type in DamageType order, e.g. damage (0, 5, 5, 0) gives THERMAL.
    // When the largest value is 0 or less the result is null.
    return DamageType.entries.maxBy { damage[it] }.takeIf { damage[it] > 0 }
}
