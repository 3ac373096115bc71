/*
 * Base of every fitted item whose attributes the engine computes, plus the plain cargo, skill-set
 * and remote-effect holders. A FitItem keeps one cached AttributeProperty per attribute, so every
 * lookup of the same attribute yields the same object. Computed values start from baseValue, which
 * takes a mutated value, then the type's value, then the attribute's default. State-dependent
 * effect activity is decided per subclass in isEffectActive. The changes an item applies to others
 * are found by scanning its fit's modifiers for those whose source is the item. Mutable fields are
 * snapshot state, so readers inside derived state follow them.
 */
package ixlavik.fitting

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import eve.data.Attribute
import eve.data.BoosterType
import eve.data.CATEGORY_CHARGE
import eve.data.CATEGORY_IMPLANT
import eve.data.CATEGORY_SHIP
import eve.data.CATEGORY_SKILL
import eve.data.CATEGORY_SUBSYSTEM
import eve.data.ChargeType
import eve.data.DamageType
import eve.data.DroneType
import eve.data.Effect
import eve.data.EveItemType
import eve.data.ImplantType
import eve.data.MiningInfo
import eve.data.ModuleType
import eve.data.SensorType
import eve.data.ShipType
import eve.data.SkillType
import eve.data.SubsystemType
import eve.data.TacticalModeType
import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum


/**
 * The categories of the items whose modifiers are never stacking-penalized: ships, charges, skills, implants
 * (and boosters) and subsystems.
 */
private val PENALTY_EXEMPT_CATEGORIES = setOf(CATEGORY_SHIP, CATEGORY_CHARGE, CATEGORY_SKILL, CATEGORY_IMPLANT, CATEGORY_SUBSYSTEM)

/**
 * The attributes of the four ECM strengths, in the order of [SensorType].
 */
private val ECM_STRENGTH_ATTRIBUTES = listOf(
    "scanRadarStrengthBonus", "scanLadarStrengthBonus", "scanMagnetometricStrengthBonus", "scanGravimetricStrengthBonus"
)


/**
 * An item in a fit whose attribute values the engine computes, of [itemType] (none for the character).
 */
sealed class FitItem(internal val itemType: EveItemType?) {

    // Each subclass supplies its fit; a Charge takes its module's and the character takes the
    // enclosing Fit's.
    abstract val fit: Fit

    /**
     * The values pinned by [FittingEngine.ModificationScope.setPinnedPropertyValue], which override computed ones.
     */
    internal val pinnedValues = mutableStateMapOf<Attribute<*>, Double>()

    // A plain HashMap rather than snapshot state; property() guards it with a lock, so concurrent
    // first lookups of one attribute still create a single property.
    private val properties = HashMap<Attribute<*>, AttributeProperty<*>>()

    // Returns the same instance for an attribute on every call, which appliedEffectsOn relies on
    // to merge all modifiers of one target attribute under one key.
    internal fun property(attribute: Attribute<*>): AttributeProperty<*> = synchronized(properties) {
        properties.getOrPut(attribute) { AttributeProperty<Any?>(this, attribute) }
    }

    // Unknown names throw, so property(name) and value(name) fail for names missing from the data,
    // while propertyIfAny(name) returns null for them.
    internal fun attribute(name: String): Attribute<*> =
        fit.eveData.attributes[name] ?: throw IllegalStateException("No attribute named $name")

    // T is not checked at runtime; asking for the wrong T only fails later, where the value is
    // used as that type.
    @Suppress("UNCHECKED_CAST")
    internal fun <T> property(name: String): AttributeProperty<T> = property(attribute(name)) as AttributeProperty<T>

    /**
     * The property of the attribute, or null if the item's type doesn't have the attribute.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> propertyIfAny(attribute: Attribute<*>?): AttributeProperty<T>? =
        attribute?.takeIf { itemType?.hasAttribute(it) == true }?.let { property(it) as AttributeProperty<T> }

    // Null both when the name is unknown and when the item's type lacks the attribute; always null
    // for the character, whose itemType is null.
    internal fun <T> propertyIfAny(name: String): AttributeProperty<T>? = propertyIfAny(fit.eveData.attributes[name])

    /**
     * The current value of the named attribute.
     */
    internal fun value(name: String): Double = property(attribute(name)).doubleValue

    /**
     * The unmodified value of the attribute: the type's (or the mutated value set for it), else the default.
     */
    internal open fun baseValue(attribute: Attribute<*>): Double {
        // The character has no type, so every attribute starts at its default.
        val type = itemType ?: return attribute.defaultValue
        // Mutated values are looked up only for types with a mutation, keyed by the type and
        // attribute pair.
        val mutatedValue = if (type.mutation != null) fit.engine.mutatedValues[type to attribute] else null
        // Precedence is mutated value, then the type's own value, then the default; a mutated type
        // with no entry for this attribute falls through to its type's value.
        return mutatedValue ?: type.attributeValues[attribute] ?: attribute.defaultValue
    }

    // Empty for the character.
    internal val effects: List<Effect> get() = itemType?.effects.orEmpty()

    /**
     * Whether the effect applies now, given the item's state.
     */
    internal open fun isEffectActive(effect: Effect) = effect.category == Effect.Category.PASSIVE

    // The character's null category is not in the set, so its modifiers are not exempt.
    internal val isPenaltyExempt: Boolean get() = itemType?.categoryId in PENALTY_EXEMPT_CATEGORIES

    /**
     * The item the [eve.data.AttributeModifier.Domain.OTHER] domain refers to: a module's charge or a charge's module.
     */
    internal open val other: FitItem? get() = null

    // False for a null skill id and for the character, which has no type.
    internal fun requiresSkill(skillId: Int?) = (skillId != null) && (itemType?.isSkillRequired(skillId) == true)

    // Cached through derivedStateOf and recomputed only when snapshot state read while computing
    // it changes. An auxiliary fit's items also scan the fit it serves; listOfNotNull drops the
    // null for ordinary fits.
    private val appliedEffects = derivedStateOf { appliedEffectsOn(listOfNotNull(fit, fit.auxiliaryFitOf)) }

    // Walks every modifier of each affected fit and keeps only those whose source is this item,
    // grouping them by the target's property; the LinkedHashMap keeps the order in which
    // properties are first met.
    private fun appliedEffectsOn(affectedFits: List<Fit>): Map<AttributeProperty<*>, List<AppliedEffect>> {
        val result = LinkedHashMap<AttributeProperty<*>, MutableList<AppliedEffect>>()
        for (affectedFit in affectedFits) {
            for ((target, modifiersByAttribute) in affectedFit.modifiers.all) {
                for ((attribute, modifiers) in modifiersByAttribute) {
                    for (modifier in modifiers) {
                        // The shown subclasses don't override equals, so this keeps only modifiers
                        // from this very item.
                        if (modifier.source != this) continue
                        // The magnitude is read at this moment, so the result is a snapshot of the
                        // current values.
                        result.getOrPut(target.property(attribute)) { mutableListOf() }
                            .add(AppliedEffect(modifier.magnitude(), modifier.operation, modifier.isPenalized))
                    }
                }
            }
        }
        // Returned as read-only lists; callers get no way to add effects.
        return result
    }

    /**
     * The changes this item makes to the properties of the items it affects, by the affected property.
     */
    fun appliedEffectsByTargetProperty(): Map<AttributeProperty<*>, Collection<AppliedEffect>> = appliedEffects.value

    /**
     * The changes this item makes to the properties of the items of [affectedFit], another fit it affects.
     */
    fun appliedEffectsByTargetProperty(affectedFit: Fit): Map<AttributeProperty<*>, Collection<AppliedEffect>> =
        appliedEffectsOn(listOf(affectedFit))

}


/**
 * An item that can be disabled, so that it has no effect.
 */
sealed interface FitItemWithEnabledState {
    val fit: Fit
    val enabled: Boolean
}


/**
 * The hull itself; its properties read the ship's computed attributes.
 */
class Ship internal constructor(override val fit: Fit, val type: ShipType) : FitItem(type) {

    val signatureRadius: AttributeProperty<Double> get() = property("signatureRadius")
    val maxLockedTargets: AttributeProperty<Int> get() = property("maxLockedTargets")

    /**
     * In AU/s.
     */
    val warpSpeed: AttributeProperty<Double> get() = property("warpSpeedMultiplier")
    /**
     * Nullable accessors elsewhere use propertyIfAny; these non-null ones throw if the attribute
     * name is unknown in the data.
     */
    val warpCapacitorNeed: AttributeProperty<Double> get() = property("warpCapacitorNeed")

    /**
     * In m³.
     */
    val cargoCapacity: AttributeProperty<Double> get() = property("capacity")

    /**
     * Multipliers of the remote repairs and of the remote assistance the ship receives.
     */
    val remoteRepairImpedance: AttributeProperty<Double> get() = property("remoteRepairImpedance")
    val remoteAssistanceImpedance: AttributeProperty<Double> get() = property("remoteAssistanceImpedance")

    /**
     * Null when the ship can't jump.
     */
    val jumpDriveConsumptionAmount: AttributeProperty<Double>? get() = propertyIfAny("jumpDriveConsumptionAmount")

    /**
     * Changes when what the ship can fit changes: its subsystems.
     */
    val canFitModuleKeys: Collection<*> get() = fit.subsystemByKind.values.map { it.type }

}


/**
 * A module in slot slotIndex of its rack; its state gates which of its effects apply.
 */
class Module internal constructor(override val fit: Fit, val type: ModuleType, internal val slotIndex: Int) : FitItem(type) {

    /**
     * The states in increasing order; each has the effects of the ones before it.
     */
    enum class State {
        /**
         * The declaration order is relied on: code compares states with >= and <, so a new state
         * must go in its proper place.
         */
        OFFLINE,
        ONLINE,
        ACTIVE,
        OVERLOADED
    }

    /**
     * Starts ACTIVE when the type has an activated effect and ONLINE otherwise; activeEffect is a
     * getter, so it needs only the type, not later fields.
     */
    var state: State by mutableStateOf(if (activeEffect != null) State.ACTIVE else State.ONLINE)
        internal set

    var loadedCharge: Charge? by mutableStateOf(null)
        internal set

    /**
     * The loaded charge, or null when none is loaded.
     */
    override val other: FitItem? get() = loadedCharge

    /**
     * Each state includes the lower ones except for overload effects, which need OVERLOADED
     * exactly; any other category never applies. For example, an ACTIVE module applies passive,
     * online, active, target and area effects but no overload ones.
     */
    override fun isEffectActive(effect: Effect) = when (effect.category) {
        Effect.Category.PASSIVE -> true
        Effect.Category.ONLINE -> state >= State.ONLINE
        Effect.Category.ACTIVE, Effect.Category.TARGET, Effect.Category.AREA -> state >= State.ACTIVE
        Effect.Category.OVERLOAD -> state == State.OVERLOADED
        else -> false
    }

    /**
     * The first activated effect in the type's effect order; isActivated excludes the "online"
     * effect.
     */
    private val activeEffect: Effect? get() = type.effects.firstOrNull { it.isActivated }

    /**
     * The duration of a cycle, in ms; for weapons, their rate of fire.
     */
    val activationDuration: AttributeProperty<Double>? get() = propertyIfAny(activeEffect?.durationAttribute)
    /**
     * Same property as activationDuration.
     */
    val cycleDuration: AttributeProperty<Double>? get() = activationDuration

    /**
     * The module's own duration attribute, whether or not its cycle uses it.
     */
    val literalDuration: AttributeProperty<Double> get() = property("duration")
    val reactivationDelay: AttributeProperty<Double>? get() = propertyIfAny("moduleReactivationDelay")
    /**
     * Null for modules whose type has no reload time; the capacitor simulation then treats the
     * reload as 0 ms.
     */
    val reloadTime: AttributeProperty<Double>? get() = propertyIfAny("reloadTime")

    val powerNeed: AttributeProperty<Double> get() = property("power")
    val cpuNeed: AttributeProperty<Double> get() = property("cpu")
    /**
     * Null when the type lacks the attribute; the capacitor code then counts the module's use as
     * 0.
     */
    val capacitorNeed: AttributeProperty<Double>? get() = propertyIfAny("capacitorNeed")
    /**
     * Range, falloff and tracking come from whichever attribute the activated effect names, so
     * they are null when there is no activated effect or it names none.
     */
    val optimalRange: AttributeProperty<Double>? get() = propertyIfAny(activeEffect?.rangeAttribute)
    val falloff: AttributeProperty<Double>? get() = propertyIfAny(activeEffect?.falloffAttribute)
    val damageMultiplier: AttributeProperty<Double>? get() = propertyIfAny("damageMultiplier")
    val turretTrackingSpeed: AttributeProperty<Double>? get() = propertyIfAny(activeEffect?.trackingSpeedAttribute)
    val maxGroupActive: AttributeProperty<Int>? get() = propertyIfAny("maxGroupActive")
    val maxGroupOnline: AttributeProperty<Int>? get() = propertyIfAny("maxGroupOnline")

    val shieldHpBoosted: AttributeProperty<Double>? get() = propertyIfAny("shieldBonus")

    /**
     * The armor repaired per cycle, without the bonus of a loaded charge.
     */
    val unchargedArmorHpRepaired: AttributeProperty<Double>? get() = propertyIfAny("armorDamageAmount")
    val structureHpRepaired: AttributeProperty<Double>? get() = propertyIfAny("structureDamageAmount")
    val energyTransferred: AttributeProperty<Double>? get() = propertyIfAny("powerTransferAmount")
    val droneDamageBonus: AttributeProperty<Double>? get() = propertyIfAny("droneDamageBonus")
    val buffDuration: AttributeProperty<Double>? get() = propertyIfAny("buffDuration")

    val targetingRangeBonus: AttributeProperty<Double> get() = property("maxTargetRangeBonus")
    val scanResolutionBonus: AttributeProperty<Double>? get() = propertyIfAny("scanResolutionBonus")
    val signatureRadiusBonus: AttributeProperty<Double> get() = property("signatureRadiusBonus")
    val decloakTargetingDelay: AttributeProperty<Double> get() = property("cloakingTargetingDelay")
    val optimalRangeBonus: AttributeProperty<Double>? get() = propertyIfAny("maxRangeBonus")
    val falloffBonus: AttributeProperty<Double>? get() = propertyIfAny("falloffBonus")
    val trackingSpeedBonus: AttributeProperty<Double>? get() = propertyIfAny("trackingSpeedBonus")
    val missileVelocityBonus: AttributeProperty<Double>? get() = propertyIfAny("missileVelocityBonus")
    val missileFlightTimeBonus: AttributeProperty<Double>? get() = propertyIfAny("explosionDelayBonus")
    val explosionVelocityBonus: AttributeProperty<Double>? get() = propertyIfAny("aoeVelocityBonus")
    val explosionRadiusBonus: AttributeProperty<Double> get() = property("aoeCloudSizeBonus")
    val speedFactorBonus: AttributeProperty<Double>? get() = propertyIfAny("speedFactor")
    /**
     * Builds a fresh ValueByEnum on each read.
     */
    val ecmStrength: ValueByEnum<SensorType, AttributeProperty<Double>?> get() = ecmStrengthOf(this)
    val warpDisruptionStrength: AttributeProperty<Int>? get() = propertyIfAny("warpScrambleStrength")
    val maxTractorVelocity: AttributeProperty<Double>? get() = propertyIfAny("maxTractorVelocity")

    val miningAmount: AttributeProperty<Double> get() = property("miningAmount")
    val accessDifficultyBonus: AttributeProperty<Double> get() = property("accessDifficultyBonus")
    val virusStrength: AttributeProperty<Double> get() = property("virusStrength")
    val virusCoherence: AttributeProperty<Double>? get() = propertyIfAny("virusCoherence")
    val virusElementSlots: AttributeProperty<Int>? get() = propertyIfAny("virusElementSlots")

    /**
     * The damage of one volley with the loaded charge; null if the module isn't a weapon or has no charge.
     */
    val volleyDamage: Double? get() = weaponVolleyDamage()
    /**
     * Volley damage per second over the cycle; for example a 300 damage volley every 5000 ms gives
     * 1000 × 300 / 5000 = 60. Null when either input is null or the cycle time isn't positive.
     */
    val dps: Double? get() = perSecond(volleyDamage, cycleTimeMillis)

    /**
     * [value], done once per activation, over a clip of the loaded charges; null if the module has no clip.
     */
    fun perClip(value: Double): ValuePerClip<Double>? = valuePerClip(value)

    /**
     * Null when the module has no shield boost attribute.
     */
    val shieldHpBoostedPerClip: ValuePerClip<Double>? get() = shieldHpBoosted?.let { perClip(it.value) }

    /**
     * The armor repaired per activation, with the bonus of a loaded charge.
     */
    val armorHpRepairedValue: Double? get() = armorRepairedPerActivation()
    val armorHpRepairedPerClip: ValuePerClip<Double>? get() = armorHpRepairedValue?.let(::perClip)
    /**
     * Uses the repair amount with the charge's bonus, unlike unchargedArmorHpRepaired.
     */
    val armorHpRepairedPerSecond: Double? get() = perSecond(armorHpRepairedValue, cycleTimeMillis)
    val structureHpRepairedPerSecond: Double? get() = perSecond(structureHpRepaired?.value, cycleTimeMillis)
    val capacitorBoostedPerSecond: Double? get() = capacitorBoostRate()
    /**
     * Counts the module as a single miner.
     */
    val miningInfo: MiningInfo? get() = miningInfo(1, miningAmount.value, cycleTimeMillis)

    /**
     * A value over a clip of the module's charges: [activationCount] activations, taking [clipTimeMillis] ms.
     */
    class ValuePerClip<T>(val value: T, val activationCount: Int, val clipTimeMillis: Double)

}


/**
 * Whether the effect is one a module or drone is activated for (EVE's "online" effect is of the same category).
 */
internal val Effect.isActivated: Boolean
    get() = ((category == Effect.Category.ACTIVE) || (category == Effect.Category.TARGET)) && (name != "online")


/**
 * Shared by modules and drones; each sensor type's entry is the attribute at its ordinal, null
 * where the item's type lacks it.
 */
private fun ecmStrengthOf(item: FitItem): ValueByEnum<SensorType, AttributeProperty<Double>?> =
    valueByEnum { item.propertyIfAny(ECM_STRENGTH_ATTRIBUTES[it.ordinal]) }


/**
 * A charge and its module point to each other through other, so modifiers in the OTHER domain
 * resolve both ways.
 */
class Charge internal constructor(val module: Module, val type: ChargeType) : FitItem(type) {

    override val fit: Fit get() = module.fit

    override val other: FitItem get() = module

    val missileVelocity: AttributeProperty<Double>? get() = propertyIfAny("maxVelocity")
    val missileFlightTime: AttributeProperty<Double>? get() = propertyIfAny("explosionDelay")
    val missileExplosionRadius: AttributeProperty<Double>? get() = propertyIfAny("aoeCloudSize")
    val missileExplosionVelocity: AttributeProperty<Double>? get() = propertyIfAny("aoeVelocity")
    val baseMaxScanDeviation: AttributeProperty<Double>? get() = propertyIfAny("baseMaxScanDeviation")
    val baseScanRange: AttributeProperty<Double>? get() = propertyIfAny("baseScanRange")
    val baseScanSensorStrength: AttributeProperty<Double>? get() = propertyIfAny("baseSensorStrength")
    val explosionRange: AttributeProperty<Double>? get() = propertyIfAny("explosionRange")
    /**
     * The same attribute Module.speedFactorBonus reads.
     */
    val stasisWebificationStrength: AttributeProperty<Double>? get() = propertyIfAny("speedFactor")
    val specializationAsteroidYieldMultiplier: AttributeProperty<Double>? get() =
        propertyIfAny("specializationAsteroidYieldMultiplier")

}


/**
 * A group of [size] drones of one type; its properties are those of one drone.
 */
class DroneGroup internal constructor(override val fit: Fit, val type: DroneType, size: Int) : FitItem(type) {

    /**
     * Group values below multiply the per-drone ones by this.
     */
    var size: Int by mutableStateOf(size)
        internal set

    /**
     * Groups start inactive, unlike modules, which start active when they can be.
     */
    var active: Boolean by mutableStateOf(false)
        internal set

    /**
     * Only passive effects and activated ones while active apply; online and overload effects
     * never do for drones.
     */
    override fun isEffectActive(effect: Effect) =
        (effect.category == Effect.Category.PASSIVE) || (effect.isActivated && active)

    private val activeEffect: Effect? get() = type.effects.firstOrNull { it.isActivated }

    val activationDuration: AttributeProperty<Double>? get() = propertyIfAny(activeEffect?.durationAttribute)
    val ecmStrength: ValueByEnum<SensorType, AttributeProperty<Double>?> get() = ecmStrengthOf(this)
    val energyNeutralized: AttributeProperty<Double>? get() = propertyIfAny("energyNeutralizerAmount")
    val falloffBonus: AttributeProperty<Double>? get() = propertyIfAny("falloffBonus")
    val optimalRangeBonus: AttributeProperty<Double>? get() = propertyIfAny("maxRangeBonus")
    val trackingSpeedBonus: AttributeProperty<Double>? get() = propertyIfAny("trackingSpeedBonus")
    val targetingRangeBonus: AttributeProperty<Double>? get() = propertyIfAny("maxTargetRangeBonus")
    val scanResolutionBonus: AttributeProperty<Double>? get() = propertyIfAny("scanResolutionBonus")
    val signatureRadiusBonus: AttributeProperty<Double>? get() = propertyIfAny("signatureRadiusBonus")
    val speedFactorBonus: AttributeProperty<Double>? get() = propertyIfAny("speedFactor")
    val damageMultiplier: AttributeProperty<Double>? get() = propertyIfAny("damageMultiplier")
    val shieldHp: AttributeProperty<Double>? get() = propertyIfAny("shieldCapacity")
    val mwdSpeed: AttributeProperty<Double>? get() = propertyIfAny("maxVelocity")
    val trackingSpeed: AttributeProperty<Double>? get() = propertyIfAny("trackingSpeed")
    val optimalRange: AttributeProperty<Double>? get() = propertyIfAny("maxRange")
    /**
     * Not nullable: property() throws if a damage attribute name is unknown.
     */
    val damage: ValueByEnum<DamageType, AttributeProperty<Double>> get() = valueByEnum { property("${it.name.lowercase()}Damage") }
    val falloff: AttributeProperty<Double>? get() = propertyIfAny("falloff")
    val miningAmount: AttributeProperty<Double>? get() = propertyIfAny("miningAmount")

    /**
     * The shield, armor or structure hitpoints a repair drone repairs per cycle.
     */
    val repairAmount: AttributeProperty<Double>? get() =
        propertyIfAny("shieldBonus") ?: propertyIfAny("armorDamageAmount") ?: propertyIfAny("structureDamageAmount")

    /**
     * The values below are of the whole group.
     */
    val totalBandwidth: Double get() = size * value("droneBandwidthUsed")
    /**
     * One drone's volley times the group size; for five drones of 30 damage with a 1.5 multiplier,
     * 30 × 1.5 × 5 = 225.
     */
    internal val totalVolleyDamage: Double? get() = droneVolleyDamage()?.times(size)
    /**
     * Continuing that example, a 4000 ms activation gives 1000 × 225 / 4000 = 56.25; null when the
     * drone has no activated duration.
     */
    val totalDps: Double? get() = perSecond(totalVolleyDamage, activationDuration?.value)
    /**
     * The amount is multiplied by size before perSecond, so it is the whole group's rate.
     */
    val energyNeutralizedPerSecond: Double? get() = perSecond(energyNeutralized?.value?.times(size), activationDuration?.value)
    val shieldHpBoostedPerSecond: Double? get() =
        perSecond(propertyIfAny<Double>("shieldBonus")?.value?.times(size), activationDuration?.value)
    val armorHpRepairedPerSecond: Double? get() =
        perSecond(propertyIfAny<Double>("armorDamageAmount")?.value?.times(size), activationDuration?.value)
    val structureHpRepairedPerSecond: Double? get() =
        perSecond(propertyIfAny<Double>("structureDamageAmount")?.value?.times(size), activationDuration?.value)
    /**
     * Unlike the module, the group mines as size miners, and value() throws if miningAmount is
     * unknown.
     */
    val miningInfo: MiningInfo? get() = miningInfo(size, value("miningAmount"), activationDuration?.value)

}


/**
 * Starts enabled; disabling turns off all its effects, passive ones included.
 */
class Implant internal constructor(override val fit: Fit, val type: ImplantType) : FitItem(type), FitItemWithEnabledState {

    override var enabled: Boolean by mutableStateOf(true)
        internal set

    /**
     * Both the enabled flag and the base passive-only rule must hold.
     */
    override fun isEffectActive(effect: Effect) = enabled && super.isEffectActive(effect)

}


/**
 * Starts enabled; its side effects are off until activeSideEffects marks them.
 */
class Booster internal constructor(override val fit: Fit, val type: BoosterType) : FitItem(type), FitItemWithEnabledState {

    override var enabled: Boolean by mutableStateOf(true)
        internal set

    /**
     * The side effects that occur; none do until set.
     */
    internal val activeSideEffects = mutableStateMapOf<BoosterType.SideEffect, Boolean>()

    /**
     * A disabled booster or a non-passive effect never applies.
     */
    override fun isEffectActive(effect: Effect): Boolean {
        if (!enabled || !super.isEffectActive(effect)) return false
        // Effects that aren't side effects apply whenever the checks above pass.
        val sideEffect = type.sideEffects.find { it.effect == effect } ?: return true
        // A side effect applies only when marked true; a missing entry counts as off.
        return activeSideEffects[sideEffect] == true
    }

    /**
     * In ms.
     */
    val duration: AttributeProperty<Double> get() = property("boosterDuration")

}


/**
 * Several of these read attributes sharing a ship attribute's name, such as capacitorCapacity or
 * cpuOutput, but the values are the subsystem's own.
 */
class Subsystem internal constructor(override val fit: Fit, val type: SubsystemType) : FitItem(type) {

    val armorHpFlatBonus: AttributeProperty<Double>? get() = propertyIfAny("armorHPBonusAdd")
    val capacitorCapacityFlatBonus: AttributeProperty<Double>? get() = propertyIfAny("capacitorCapacity")
    val cargoCapacityAdd: AttributeProperty<Double>? get() = propertyIfAny("cargoCapacityAdd")
    val covertOpsAndReconOpsCloakModuleDelay: AttributeProperty<Double>? get() =
        propertyIfAny("covertOpsAndReconOpsCloakModuleDelay")
    val commandBurstRange: AttributeProperty<Double>? get() = propertyIfAny("roleBonusCommandBurstAoERange")
    val cpuOutputFlatBonus: AttributeProperty<Double>? get() = propertyIfAny("cpuOutput")
    val cpuOutputPercentageBonus: AttributeProperty<Double>? get() = propertyIfAny("cpuOutputBonus2")
    val droneBandwidthBonus: AttributeProperty<Double>? get() = propertyIfAny("droneBandwidth")
    val droneCapacityBonus: AttributeProperty<Int>? get() = propertyIfAny("droneCapacity")
    val agilityBonusAdd: AttributeProperty<Double>? get() = propertyIfAny("agilityBonusAdd")
    val shipBonusRole1: AttributeProperty<Double>? get() = propertyIfAny("shipBonusRole1")
    val shipBonusRole2: AttributeProperty<Double>? get() = propertyIfAny("shipBonusRole2")
    val maxLockedTargetsBonus: AttributeProperty<Int>? get() = propertyIfAny("maxLockedTargetsBonus")
    val maxTargetRangeBonus: AttributeProperty<Double>? get() = propertyIfAny("maxTargetRange")
    val powerOutputFlatBonus: AttributeProperty<Double>? get() = propertyIfAny("powerOutput")
    val powerOutputPercentageBonus: AttributeProperty<Double>? get() = propertyIfAny("powerEngineeringOutputBonus")
    val bonusMassAddition: AttributeProperty<Double>? get() = propertyIfAny("subsystemBonusMassAddition")
    val cloakingCpuNeedBonus: AttributeProperty<Double>? get() = propertyIfAny("cloakingCpuNeedBonus")
    val commandBurstFittingReduction: AttributeProperty<Double>? get() =
        propertyIfAny("subsystemCommandBurstFittingReduction")
    val energyNeutFittingReduction: AttributeProperty<Double>? get() = propertyIfAny("subsystemEnergyNeutFittingReduction")
    val medEnergyTurretFittingReduction: AttributeProperty<Double>? get() = propertyIfAny("subsystemMETFittingReduction")
    val medHybridTurretFittingReduction: AttributeProperty<Double>? get() = propertyIfAny("subsystemMHTFittingReduction")
    val medMissileFittingReduction: AttributeProperty<Double>? get() = propertyIfAny("subsystemMMissileFittingReduction")
    val medProjectileTurretFittingReduction: AttributeProperty<Double>? get() =
        propertyIfAny("subsystemMPTFittingReduction")
    val medRarFittingReduction: AttributeProperty<Double>? get() = propertyIfAny("subsystemMRARFittingReduction")

}


/**
 * A tactical destroyer's mode; its bonuses are divisors, applied as EVE's post-divide.
 */
class TacticalMode internal constructor(override val fit: Fit, val type: TacticalModeType) : FitItem(type) {

    /**
     * Each is null when the mode's type lacks the attribute.
     */
    val velocityBonusDiv: AttributeProperty<Double>? get() = propertyIfAny("modeVelocityPostDiv")
    val damageBonusDiv: AttributeProperty<Double>? get() = propertyIfAny("modeDamageBonusPostDiv")
    val maxRangeBonusDiv: AttributeProperty<Double>? get() = propertyIfAny("modeMaxRangePostDiv")
    val microwarpdriveCapacitorBonusDiv: AttributeProperty<Double>? get() = propertyIfAny("modeMWDCapPostDiv")
    val microwarpdriveSignaturePenaltyBonusDiv: AttributeProperty<Double>? get() = propertyIfAny("modeMWDSigPenaltyPostDiv")
    val signatureRadiusBonusDiv: AttributeProperty<Double>? get() = propertyIfAny("modeSignatureRadiusPostDiv")
    val targetingRangeBonusDiv: AttributeProperty<Double>? get() = propertyIfAny("modeMaxTargetRangePostDiv")
    val trackingBonusDiv: AttributeProperty<Double>? get() = propertyIfAny("modeTrackingPostDiv")
    /**
     * The lists below are indexed by ordinal, so their order must match the DamageType and
     * SensorType entry order.
     */
    val resonanceBonusDiv: ValueByEnum<DamageType, AttributeProperty<Double>?>
        get() = valueByEnum { propertyIfAny(RESONANCE_DIV_ATTRIBUTES[it.ordinal]) }
    val sensorStrengthBonusDiv: ValueByEnum<SensorType, AttributeProperty<Double>?>
        get() = valueByEnum { propertyIfAny(SENSOR_STRENGTH_DIV_ATTRIBUTES[it.ordinal]) }

    private companion object {
        val RESONANCE_DIV_ATTRIBUTES = listOf(
            "modeEmResistancePostDiv", "modeThermicResistancePostDiv", "modeKineticResistancePostDiv", "modeExplosiveResistancePostDiv"
        )
        val SENSOR_STRENGTH_DIV_ATTRIBUTES = listOf(
            "modeRadarStrengthPostDiv", "modeLadarStrengthPostDiv", "modeMagnetometricStrengthPostDiv", "modeGravimetricStrengthPostDiv"
        )
    }

}


/**
 * A skill of the fit's character, at the level its skill set gives it; 0 if untrained, which makes most of its
 * bonuses (and the ship bonuses it multiplies) 0.
 */
internal class Skill(override val fit: Fit, val type: SkillType) : FitItem(type) {

    /**
     * The level comes from fit.skillSet, which for an auxiliary fit is the served fit's; every
     * other attribute follows the normal base value.
     */
    override fun baseValue(attribute: Attribute<*>) =
        if (attribute.name == "skillLevel") (fit.skillSet.levelOf(type) ?: 0).toDouble() else super.baseValue(attribute)

}


/**
 * Not a FitItem: cargo has no computed attributes, only a type and an amount.
 */
class CargoItem internal constructor(val fit: Fit, val type: EveItemType, amount: Int) {

    var amount: Int by mutableStateOf(amount)
        internal set

}


/**
 * The skill levels of a character; fits that use it change when they do.
 */
class SkillSet internal constructor(skillTypes: List<SkillType>, levelOfSkill: (SkillType) -> Int?) {

    /**
     * Only skills with a non-null level are stored, so untrained skills are absent and levelOf
     * returns null for them.
     */
    internal val levels = mutableStateMapOf<SkillType, Int>().apply {
        for (skillType in skillTypes) levelOfSkill(skillType)?.let { put(skillType, it) }
    }

    /**
     * The level of the skill; null if it isn't trained.
     */
    internal fun levelOf(skillType: SkillType): Int? = levels[skillType]

}


/**
 * Another fit affecting a fit: with its command bursts, or its offensive or assistive modules and drones.
 */
class RemoteEffect internal constructor(internal val fit: Fit, internal val source: Fit)
