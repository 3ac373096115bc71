package eve.data

import eve.data.typeid.GROUP_ARMOR_REPAIRER
import eve.data.typeid.GROUP_BURST_JAMMER
import eve.data.typeid.GROUP_DATA_MINERS
import eve.data.typeid.GROUP_ECM
import eve.data.typeid.GROUP_ENERGY_WEAPON
import eve.data.typeid.GROUP_ENTROPIC_DISINTEGRATOR
import eve.data.typeid.GROUP_HULL_REPAIRER
import eve.data.typeid.GROUP_HYBRID_WEAPON
import eve.data.typeid.GROUP_PROJECTILE_WEAPON
import eve.data.typeid.GROUP_PROPULSION_MODULE
import eve.data.typeid.GROUP_REMOTE_ARMOR_REPAIRER
import eve.data.typeid.GROUP_SENSOR_DAMPENER
import eve.data.typeid.GROUP_SHIELD_BOOSTER
import eve.data.typeid.GROUP_STASIS_WEB
import eve.data.typeid.GROUP_TARGET_PAINTER
import eve.data.typeid.GROUP_VORTON_PROJECTOR
import eve.data.typeid.GROUP_WARP_SCRAMBLER
import eve.data.typeid.GROUP_WEAPON_DISRUPTOR
import eve.data.typeid.SKILL_CAPACITOR_EMISSION_SYSTEMS
import eve.data.typeid.TURRET_GROUPS
import eve.data.utils.ValueByEnum


/**
 * EVE's static data: the item types, their attributes and effects, and lookups of them.
 */
class EveData internal constructor(
    val attributes: Attributes,
    itemTypes: List<EveItemType>,
    val metaGroups: MetaGroups,
    val races: Races,
    private val mutaplasmids: List<Mutaplasmid>,
    auxiliaryShipTypeId: Int
) {

    /**
     * With duplicate ids the later type wins. Every lookup by id below goes through this map.
     */
    private val typeById: Map<Int, EveItemType> = itemTypes.associateBy { it.itemId }

    /**
     * The ships that can be fitted; all but the [auxiliaryShipType].
     */
    val shipTypes: List<ShipType> = itemTypes.filterIsInstance<ShipType>().filter { it.itemId != auxiliaryShipTypeId }
    /**
     * These lists keep the order of itemTypes.
     */
    val moduleTypes: List<ModuleType> = itemTypes.filterIsInstance<ModuleType>()
    val chargeTypes: List<ChargeType> = itemTypes.filterIsInstance<ChargeType>()
    val droneTypes: List<DroneType> = itemTypes.filterIsInstance<DroneType>()
    val implantTypes: List<ImplantType> = itemTypes.filterIsInstance<ImplantType>()
    val boosterTypes: List<BoosterType> = itemTypes.filterIsInstance<BoosterType>()
    val subsystemTypes: List<SubsystemType> = itemTypes.filterIsInstance<SubsystemType>()
    val tacticalModeTypes: List<TacticalModeType> = itemTypes.filterIsInstance<TacticalModeType>()
    val skillTypes: List<SkillType> = itemTypes.filterIsInstance<SkillType>()

    /**
     * The types that can be put into a cargohold: all but ships, skills, subsystems and tactical modes.
     */
    val cargoItemTypes: List<EveItemType> = itemTypes.filter {
        (it !is ShipType) && (it !is SkillType) && (it !is TacticalModeType) && (it !is SubsystemType)
    }

    /**
     * The auxiliary ship is not in shipTypes, so it can't be found by name. With duplicate names
     * the later type wins, as in the maps below.
     */
    val shipTypeByName: Map<String, ShipType> = shipTypes.associateBy { it.name }
    private val moduleTypeByName = moduleTypes.associateBy { it.name }
    private val chargeTypeByName = chargeTypes.associateBy { it.name }
    private val droneTypeByName = droneTypes.associateBy { it.name }
    private val implantTypeByName = implantTypes.associateBy { it.name }
    private val boosterTypeByName = boosterTypes.associateBy { it.name }
    private val subsystemTypeByName = subsystemTypes.associateBy { it.name }
    /**
     * Only cargo types are in this map, so the name of a ship, skill, subsystem or tactical mode
     * gives null here.
     */
    private val cargoItemTypeByName = cargoItemTypes.associateBy { it.name }
    private val mutaplasmidByName = mutaplasmids.associateBy { it.name }

    /**
     * Gives null for an unknown id, unlike skillType, which throws.
     */
    fun itemTypeOrNull(itemId: Int): EveItemType? = typeById[itemId]

    fun shipTypeOrNull(name: String): ShipType? = shipTypeByName[name]
    fun moduleTypeOrNull(name: String): ModuleType? = moduleTypeByName[name]
    fun chargeTypeOrNull(name: String): ChargeType? = chargeTypeByName[name]
    fun droneTypeOrNull(name: String): DroneType? = droneTypeByName[name]
    fun implantTypeOrNull(name: String): ImplantType? = implantTypeByName[name]
    fun boosterTypeOrNull(name: String): BoosterType? = boosterTypeByName[name]
    fun subsystemTypeOrNull(name: String): SubsystemType? = subsystemTypeByName[name]
    fun cargoItemTypeOrNull(name: String): EveItemType? = cargoItemTypeByName[name]
    fun mutaplasmidOrNull(name: String): Mutaplasmid? = mutaplasmidByName[name]

    /**
     * Throws IllegalArgumentException both for an unknown id and for the id of a type that isn't a
     * skill.
     */
    fun skillType(id: Int): SkillType = typeById[id] as? SkillType ?: throw IllegalArgumentException("No skill with id $id")

    /**
     * The ship type of the auxiliary fits, which hold the modules and drones that affect a fit remotely.
     */
    val auxiliaryShipType: ShipType = typeById[auxiliaryShipTypeId] as ShipType

    /**
     * All the charges the module can load.
     */
    fun chargesForModule(moduleType: ModuleType): Collection<ChargeType> = chargeTypes.filter(moduleType::canLoadCharge)

    /**
     * A type without a parent is its own parent, so the list for a parent id includes the parent
     * itself along with its variations.
     */
    private val moduleTypesByVariationParent = moduleTypes.groupBy { it.variationParentTypeId }
    private val droneTypesByVariationParent = droneTypes.groupBy { it.variationParentTypeId }
    private val implantTypesByVariationParent = implantTypes.groupBy { it.variationParentTypeId }
    private val boosterTypesByVariationParent = boosterTypes.groupBy { it.variationParentTypeId }
    /**
     * Market groups are data classes, so a lookup matches any group with the same id and name.
     */
    private val droneTypesByMarketGroup = droneTypes.groupBy { it.marketGroup }

    /**
     * An id with no variations gives an empty collection, not null.
     */
    fun moduleTypesByVariationParentTypeId(id: Int): Collection<ModuleType> = moduleTypesByVariationParent[id].orEmpty()
    fun droneTypesByVariationParentTypeId(id: Int): Collection<DroneType> = droneTypesByVariationParent[id].orEmpty()
    fun implantTypesByVariationParentTypeId(id: Int): Collection<ImplantType> = implantTypesByVariationParent[id].orEmpty()
    fun boosterTypesByVariationParentTypeId(id: Int): Collection<BoosterType> = boosterTypesByVariationParent[id].orEmpty()
    fun droneTypesByMarketGroup(marketGroup: MarketGroup): Collection<DroneType> = droneTypesByMarketGroup[marketGroup].orEmpty()

    /**
     * The tactical modes of each tactical destroyer; ships without modes are absent.
     */
    val tacticalModeTypesByShipType: Map<ShipType, ValueByEnum<TacticalModeType.Kind, TacticalModeType>> =
        tacticalModeTypes.groupBy { it.shipTypeId }.entries.associate { (shipTypeId, modes) ->
            typeById[shipTypeId] as ShipType to ValueByEnum(TacticalModeType.Kind.entries.map { kind -> modes.single { it.kind == kind } }.toTypedArray())
        }

    /**
     * The subsystems of each kind of each strategic cruiser; ships without subsystems are absent.
     */
    val subsystemTypeByShipType: Map<ShipType, ValueByEnum<SubsystemType.Kind, List<SubsystemType>>> =
        subsystemTypes.groupBy { it.shipTypeId }.entries.associate { (shipTypeId, subsystems) ->
            typeById[shipTypeId] as ShipType to ValueByEnum(SubsystemType.Kind.entries.map { kind -> subsystems.filter { it.kind == kind } }.toTypedArray())
        }

    /**
     * Throws for any ship that isn't a key of tacticalModeTypesByShipType, i.e. one without
     * tactical modes.
     */
    fun tacticalModeTypes(shipType: ShipType): ValueByEnum<TacticalModeType.Kind, TacticalModeType> =
        tacticalModeTypesByShipType[shipType] ?: throw IllegalArgumentException("$shipType has no tactical modes")

    /**
     * Throws likewise for ships without subsystems. A ship whose subsystems lack some kind still
     * gets an empty list for that kind.
     */
    fun subsystemTypes(shipType: ShipType): ValueByEnum<SubsystemType.Kind, List<SubsystemType>> =
        subsystemTypeByShipType[shipType] ?: throw IllegalArgumentException("$shipType uses no subsystems")

    /**
     * Whether the type has an offensive effect (one that hurts its target).
     */
    fun isOffensive(itemType: EveItemType): Boolean = itemType.effects.any { it.isOffensive }

    /**
     * Whether the type has an assistive effect (one that helps its target).
     */
    fun isAssistive(itemType: EveItemType): Boolean = itemType.effects.any { it.isAssistive }

    /**
     * The mutaplasmids that can mutate the type.
     */
    fun mutaplasmidsMutating(itemType: EveItemType): List<Mutaplasmid> = mutaplasmids.filter { itemType.itemId in it.mutatedTypeIds }

    /**
     * The name a type mutated by the mutaplasmid gets: the name of the type mutaplasmid makes.
     */
    @Suppress("UNUSED_PARAMETER")
    fun defaultMutatedName(baseType: EveItemType, mutaplasmid: Mutaplasmid): String = mutaplasmid.resultTypeName

    /**
     * For the name of a mutated (abyssal) type, which can't be used as is, returns the type with the lowest id among
     * those a mutaplasmid mutates into it; null if the name is not that of a mutated type.
     */
    fun abyssalItemReplacement(name: String): ModuleOrDroneType? =
        mutaplasmids.filter { it.resultTypeName == name }
            .flatMap { it.mutatedTypeIds }
            .mapNotNull { typeById[it] as? ModuleOrDroneType }
            .minByOrNull { it.itemId }

    // Kinds of modules, by module type and by group id, for filters run with EveData as their receiver

    val ModuleType.isECM: Boolean get() = groupId == GROUP_ECM
    /**
     * These are members, so they only resolve with an EveData in scope as receiver, e.g. inside
     * with(eveData) { ... }.
     */
    val ModuleType.isBurstJammer: Boolean get() = groupId == GROUP_BURST_JAMMER
    val ModuleType.isRemoteSensorDampener: Boolean get() = groupId == GROUP_SENSOR_DAMPENER
    val ModuleType.isWeaponDisruptor: Boolean get() = groupId == GROUP_WEAPON_DISRUPTOR
    val ModuleType.isTargetPainter: Boolean get() = groupId == GROUP_TARGET_PAINTER
    val ModuleType.isShieldBooster: Boolean get() = groupId == GROUP_SHIELD_BOOSTER
    val ModuleType.isArmorRepairer: Boolean get() = groupId == GROUP_ARMOR_REPAIRER
    val ModuleType.isStructureRepairer: Boolean get() = groupId == GROUP_HULL_REPAIRER
    val ModuleType.isRemoteArmorRepairer: Boolean get() = groupId == GROUP_REMOTE_ARMOR_REPAIRER

    /**
     * Whether the module is a propulsion module (afterburner or microwarpdrive) that uses capacitor.
     */
    val ModuleType.isPropmodNeedingCapacitor: Boolean
        get() = (groupId == GROUP_PROPULSION_MODULE) && ((attributeValues[attributes.capacitorNeed] ?: 0.0) > 0.0)

    /**
     * Whether the module emits capacitor (energy neutralizers, nosferatus and remote capacitor transmitters): those that
     * require the Capacitor Emission Systems skill.
     */
    val ModuleType.isCapacitorEmission: Boolean get() = isSkillRequired(SKILL_CAPACITOR_EMISSION_SYSTEMS)

    /**
     * These take a group id rather than a type, so they apply to any item type's groupId.
     */
    val Int.isProjectileWeapon: Boolean get() = this == GROUP_PROJECTILE_WEAPON
    val Int.isEnergyWeapon: Boolean get() = this == GROUP_ENERGY_WEAPON
    val Int.isHybridWeapon: Boolean get() = this == GROUP_HYBRID_WEAPON
    val Int.isVortonProjector: Boolean get() = this == GROUP_VORTON_PROJECTOR
    val Int.isEntropicDisintegrator: Boolean get() = this == GROUP_ENTROPIC_DISINTEGRATOR
    /**
     * True for any group in TURRET_GROUPS, a set of group ids rather than a single one.
     */
    val Int.isTurret: Boolean get() = this in TURRET_GROUPS
    val Int.isWarpScrambler: Boolean get() = this == GROUP_WARP_SCRAMBLER
    val Int.isStasisWebifier: Boolean get() = this == GROUP_STASIS_WEB

    /**
     * Whether the group is that of data and relic analyzers.
     */
    val Int.isBaseHacker: Boolean get() = this == GROUP_DATA_MINERS

    companion object {

        /**
         * Loads the data bundled with the program.
         */
        fun loadStandard(): EveData = loadBundled()

    }

}


/**
 * The meta groups, in the order of the module carousel, followed by the others.
 */
class MetaGroups internal constructor(byId: Map<Int, MetaGroup>) : Iterable<MetaGroup> {

    /**
     * getValue throws NoSuchElementException, so data missing any of meta group ids 1 to 6 can't
     * be loaded.
     */
    val tech1 = byId.getValue(1)
    val tech2 = byId.getValue(2)
    val storyline = byId.getValue(3)
    val faction = byId.getValue(4)
    val officer = byId.getValue(5)
    val deadspace = byId.getValue(6)

    /**
     * The carousel puts deadspace (6) before officer (5). Groups with other ids follow in
     * ascending id order, so iteration always begins with these six.
     */
    private val ordered = listOf(tech1, tech2, storyline, faction, deadspace, officer).let { carouselOrder ->
        carouselOrder + byId.values.filter { it !in carouselOrder }.sortedBy { it.id }
    }

    /**
     * Each call returns a new iterator over the same fixed order.
     */
    override fun iterator() = ordered.iterator()

}


/**
 * The races of item types.
 */
class Races internal constructor(byId: Map<Int, Race>) {

    /**
     * As with the meta groups, construction throws if race 1 is absent.
     */
    val caldari = byId.getValue(1)

}
