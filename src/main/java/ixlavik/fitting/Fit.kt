package ixlavik.fitting

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import eve.data.DamageType
import eve.data.ModuleSlotType
import eve.data.ShipType
import eve.data.SubsystemType
import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum
import kotlin.math.roundToInt


/**
 * A ship with everything fitted to it, the character flying it and what other fits do to it. Its contents and
 * values are snapshot state; it is changed only through [FittingEngine.modify].
 */
class Fit internal constructor(
    internal val engine: FittingEngine,
    shipType: ShipType,
    skillSet: SkillSet,

    /**
     * The fit whose module and drone effects this (auxiliary) fit holds; null for ordinary fits.
     */
    val auxiliaryFitOf: Fit?
) {

    internal val eveData get() = engine.eveData

    /**
     * Snapshot state, so the fit recomputes when its skill set is replaced.
     */
    private var ownSkillSet: SkillSet by mutableStateOf(skillSet)

    /**
     * An auxiliary fit uses the skills of the fit it serves.
     */
    internal var skillSet: SkillSet
        get() = auxiliaryFitOf?.skillSet ?: ownSkillSet
        set(value) { ownSkillSet = value }

    /**
     * Defenses and Drones read ship and character properties while being built, so the ship and
     * the character must be created before them.
     */
    val ship = Ship(this, shipType)

    val character = Character()

    val modules = Modules()

    val drones = Drones()

    val implants = Implants()

    val boosters = Boosters()

    val cargohold = Cargohold()

    val fitting = FittingResources(this)

    val defenses = Defenses(this)

    val firepower = Firepower(this)

    val capacitor = Capacitor(this)

    val propulsion = Propulsion(this)

    val targeting = Targeting(this)

    val electronicWarfare = ElectronicWarfare(this)

    val warfareBuffs = WarfareBuffs(this)

    internal var tacticalMode: TacticalMode? by mutableStateOf(null)

    internal val subsystemByKind = mutableStateMapOf<SubsystemType.Kind, Subsystem>()

    internal val commandEffects = mutableStateListOf<RemoteEffect>()
    internal val hostileEffects = mutableStateListOf<RemoteEffect>()
    internal val friendlyEffects = mutableStateListOf<RemoteEffect>()

    /**
     * The hidden fit holding the modules and drones that affect this fit; null until one is added.
     */
    var auxiliaryFit: Fit? by mutableStateOf(null)
        /**
         * Only the engine assigns the auxiliary fit.
         */
        internal set

    /**
     * The character's skills: all of them, at the levels of the skill set.
     */
    internal val skills: List<Skill> by lazy { eveData.skillTypes.map { Skill(this, it) } }

    internal val modifiers = FitModifiers(this)

    /**
     * The pilot: its skill set and its own attributes.
     */
    inner class Character internal constructor() : FitItem(null) {

        // The character has no item type, so its base values are its attributes' defaults.
        override val fit: Fit get() = this@Fit

        val skillSet: SkillSet get() = this@Fit.skillSet

        val missileDamageMultiplier: AttributeProperty<Double> get() = property("missileDamageMultiplier")

    }

    inner class Modules internal constructor() {

        /**
         * One map per slot type, keyed by slot index; empty slots have no entry.
         */
        internal val racks: Map<ModuleSlotType, SnapshotStateMap<Int, Module>> =
            ModuleSlotType.entries.associateWith { mutableStateMapOf() }

        /**
         * The modules not in a slot: those of an auxiliary fit, in their list order.
         */
        internal val unslotted = mutableStateListOf<Module>()

        private val allModules = derivedStateOf {
            // Entries are sorted by key because the map's iteration order isn't slot order;
            // unslotted modules come last.
            ModuleSlotType.entries.flatMap { racks.getValue(it).entries.sortedBy { entry -> entry.key }.map { entry -> entry.value } } +
                unslotted
        }

        /**
         * All the modules, rack by rack (high, medium, low, rig) in slot order.
         */
        val all: List<Module> get() = allModules.value

        /**
         * The module in each of the ship's slots of the type; null for empty slots.
         */
        fun slotsInRack(slotType: ModuleSlotType): List<Module?> {
            val rack = racks.getValue(slotType)
            // Slots past the ship's slot count aren't listed, even if a module is stored at such
            // an index.
            return List(ship.value(SLOT_COUNT_ATTRIBUTES.getValue(slotType)).toInt()) { rack[it] }
        }

    }

    inner class Drones internal constructor() {

        internal val groups = mutableStateListOf<DroneGroup>()

        /**
         * The drone groups, in the order of their slots.
         */
        val fitted: List<DroneGroup> get() = groups

        /**
         * In Mbit/s; used by the active drones.
         */
        val bandwidth = Resource<Double>(ship.property("droneBandwidth")) { groups.filter { it.active }.sumOf { it.totalBandwidth } }

        /**
         * The drone bay, in m³.
         */
        val capacity = Resource<Int>(ship.property("droneCapacity")) { groups.sumOf { it.size * it.type.volume }.roundToInt() }

        /**
         * Counts drones, not groups: two active groups of 5 use 10.
         */
        val activeCount = Resource<Int>(character.property("maxActiveDrones")) { groups.filter { it.active }.sumOf { it.size } }

        /**
         * In m.
         */
        val controlRange: AttributeProperty<Double> get() = character.property("droneControlDistance")

        /**
         * False when the ship's drone bay is 0 m³.
         */
        val canFitDrones: Boolean get() = capacity.total > 0

    }

    inner class Implants internal constructor() {

        internal val bySlot = mutableStateMapOf<Int, Implant>()

        /**
         * Ordered by the implant type's slot.
         */
        val fitted: List<Implant> get() = bySlot.values.sortedBy { it.type.slot }

    }

    inner class Boosters internal constructor() {

        internal val bySlot = mutableStateMapOf<Int, Booster>()

        val fitted: List<Booster> get() = bySlot.values.sortedBy { it.type.slot }

    }

    inner class Cargohold internal constructor() {

        internal val items = mutableStateListOf<CargoItem>()

        val contents: List<CargoItem> get() = items

    }

    /**
     * A resource: how much of it the fit uses and how much there is; it can use more than there is.
     */
    class Resource<T> internal constructor(val totalProperty: AttributeProperty<T>, private val usedValue: () -> T) {
        /**
         * Recomputed on every read, not cached.
         */
        val used: T get() = usedValue()
        val total: T get() = totalProperty.value
    }

    /**
     * A layer of the ship's defenses: its hitpoints and its resonance (1 - resistance) to each damage type.
     */
    open class Defense internal constructor(
        private val fit: Fit,
        hpAttribute: String,
        resonanceAttributes: List<String>,
        private val localRepairRate: (Module) -> Double?
    ) {

        val hp: AttributeProperty<Double> = fit.ship.property(hpAttribute)

        val resonances: ValueByEnum<DamageType, AttributeProperty<Double>> =
            valueByEnum { fit.ship.property(resonanceAttributes[it.ordinal]) }

        /**
         * The damage, of all types in equal parts, that takes [hp] hitpoints of this layer.
         */
        fun toEhp(hp: Double): Double = hp * resonances.values.size / resonances.values.sumOf { it.value }

        /**
         * With 4 damage types all at resonance 0.5, ehp is hp × 4 / 2, twice the hitpoints.
         */
        val ehp: Double get() = toEhp(hp.value)

        /**
         * The hitpoints the fit's active local repairers (or boosters) restore per second.
         */
        val hpRepairedPerSecond: Double get() = fit.modules.all.sumOf { localRepairRate(it) ?: 0.0 }

    }

    override fun toString() = "Fit of ${ship.type}"

}


/**
 * Every slot type needs an entry here, since slotsInRack uses getValue.
 */
internal val SLOT_COUNT_ATTRIBUTES = mapOf(
    ModuleSlotType.HIGH to "hiSlots",
    ModuleSlotType.MEDIUM to "medSlots",
    ModuleSlotType.LOW to "lowSlots",
    ModuleSlotType.RIG to "rigSlots"
)
