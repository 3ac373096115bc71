package ixlavik.storage

import eve.data.EveItemType
import eve.data.ModuleSlotType
import eve.data.SubsystemType
import eve.data.TacticalModeType
import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

/**
 * A fit as kept in the [FittingRepository]. It refers to item types by id, and to the fits that affect it by fit id,
 * so it doesn't depend on the engine.
 */
data class StoredFit(
    val name: String,
    val baseFitId: Int?,
    val shipTypeId: Int,
    /** Null for the default skill set. */
    val skillSetId: Int? = null,
    val selectedTacticalModeId: StoredTacticalMode?,
    /** Null for ships without subsystems; null values for kinds not selected yet. */
    val selectedSubsystems: ValueByEnum<SubsystemType.Kind, StoredSubsystem?>?,
    /** Null for empty slots. */
    val highSlots: List<StoredModule?>,
    val mediumSlots: List<StoredModule?>,
    val lowSlots: List<StoredModule?>,
    val rigSlots: List<StoredModule?>,
    val droneBay: List<StoredDroneGroup>,
    val cargo: List<StoredCargoItem>,
    /** The engine has no fighters or these bays; their contents are kept as given. */
    val fighterBay: List<StoredCargoItem>,
    val light10: List<StoredCargoItem>,
    val light25: List<StoredCargoItem>,
    val light45: List<StoredCargoItem>,
    val heavy25: List<StoredCargoItem>,
    val heavy90: List<StoredCargoItem>,
    val heavy200: List<StoredCargoItem>,
    val implants: List<StoredImplant> = emptyList(),
    val boosters: List<StoredBooster> = emptyList(),
    /** The ids of the fits whose command bursts affect this fit. */
    val commandEffectFitIds: List<Int> = emptyList(),
    val hostileEffectFitIds: List<Int> = emptyList(),
    val friendlyEffectFitIds: List<Int> = emptyList(),
    /** The modules and drone groups that affect this fit on their own. */
    val moduleEffects: List<StoredModule> = emptyList(),
    val droneEffects: List<StoredDroneGroup> = emptyList(),
    /** Assigned by [FittingRepository.addFit]; a constructor property, so that [copy] keeps it. */
    var id: Int? = null,
) {
    /**
     * The ids of the fits this one refers to, which must be loaded with it.
     */
    val dependencyFitIds: Collection<Int>
        get() = (commandEffectFitIds + hostileEffectFitIds + friendlyEffectFitIds).toSet()

    /**
     * This fills only storedFit, so FitRepoItemSerializer writes this item as a fit.
     */
    fun asRepoItem() = FitRepoItem(storedFit = this, storedSkillSet = null)

    /**
     * A module; a mutated one has the id of its base type and its [StoredMutation] as [extraAttributes].
     * The engine has neither an enabled state nor a charge hardpoint for modules: saved from it, they are true and null.
     */
    data class StoredModule(
        val typeId: Int,
        val enabled: Boolean,
        val state: Module.State,
        val chargeTypeId: Int?,
        val chargeHardpoint: Int?,
        val extraAttributes: StoredMutation?,
    )

    /**
     * A drone group; a [selected] one is active. A mutated one has the id of its base type.
     */
    data class StoredDroneGroup(val typeId: Int, val quantity: Int, val selected: Boolean, val mutatedAttributes: StoredMutation?)

    data class StoredCargoItem(val typeId: Int, val quantity: Int)

    data class StoredImplant(val typeId: Int, val enabled: Boolean)

    /**
     * A booster and the ids of the effects of its side effects that occur.
     */
    data class StoredBooster(val typeId: Int, val enabled: Boolean, val activeSideEffectIds: List<Int>)

    /**
     * Only the type's item id is kept, so the stored fit doesn't hold engine types.
     */
    data class StoredSubsystem(val subsystemTypeId: Int) {
        constructor(subsystemType: SubsystemType) : this(subsystemType.itemId)
    }

    data class StoredTacticalMode(val tacticalModeTypeId: Int) {
        constructor(tacticalModeType: TacticalModeType) : this(tacticalModeType.itemId)
    }

    /**
     * How an item's type was mutated: by the mutaplasmid, into the values of its mutated attributes.
     */
    data class StoredMutation(val mutaplasmidId: Int, val valueByAttributeId: Map<Int, Double>)

    companion object {
        /**
         * Returns [stored] with the contents of [fit], the engine fit of the same fit; [fitIdOf] gives the ids of the
         * fits affecting it. The id, name, base fit, skill set and the bays the engine doesn't have are kept.
         */
        fun withUpdatesFrom(stored: StoredFit, fit: Fit, fitIdOf: (Fit) -> Int): StoredFit {
            // Trailing empty slots are dropped, while empty slots in between keep their place. For
            // example, [A, null, B, null, null] is stored as [A, null, B].
            fun slots(slotType: ModuleSlotType) = fit.modules.slotsInRack(slotType).map { it?.let(::storedModule) }.dropLastWhile { it == null }
            // The copy keeps every field not listed here: the id, name, base fit, ship type, skill
            // set, fighter bay and the light and heavy bays.
            return stored.copy(
                selectedTacticalModeId = fit.tacticalMode?.let { StoredTacticalMode(it.type) },
                selectedSubsystems = if (!fit.ship.type.usesSubsystems) null
                    else valueByEnum<SubsystemType.Kind, StoredSubsystem?> { kind -> fit.subsystemByKind[kind]?.let { StoredSubsystem(it.type) } },
                highSlots = slots(ModuleSlotType.HIGH),
                mediumSlots = slots(ModuleSlotType.MEDIUM),
                lowSlots = slots(ModuleSlotType.LOW),
                rigSlots = slots(ModuleSlotType.RIG),
                droneBay = fit.drones.fitted.map(::storedDroneGroup),
                cargo = fit.cargohold.contents.map { StoredCargoItem(it.type.itemId, it.amount) },
                implants = fit.implants.fitted.map { StoredImplant(it.type.itemId, it.enabled) },
                boosters = fit.boosters.fitted.map { booster ->
                    StoredBooster(
                        typeId = booster.type.itemId,
                        enabled = booster.enabled,
                        activeSideEffectIds = booster.type.sideEffects.filter { booster.activeSideEffects[it] == true }.map { it.effect.id }
                    )
                },
                commandEffectFitIds = fit.commandEffects.map { fitIdOf(it.source) },
                hostileEffectFitIds = fit.hostileEffects.map { fitIdOf(it.source) },
                friendlyEffectFitIds = fit.friendlyEffects.map { fitIdOf(it.source) },
                moduleEffects = fit.auxiliaryFit?.modules?.all.orEmpty().map(::storedModule),
                droneEffects = fit.auxiliaryFit?.drones?.fitted.orEmpty().map(::storedDroneGroup),
            )
        }

        private fun storedModule(module: Module) = StoredModule(
            typeId = module.type.mutation?.baseType?.itemId ?: module.type.itemId,
            enabled = true,
            state = module.state,
            chargeTypeId = module.loadedCharge?.type?.itemId,
            chargeHardpoint = null,
            extraAttributes = storedMutation(module.fit, module.type),
        )

        private fun storedDroneGroup(droneGroup: DroneGroup) = StoredDroneGroup(
            typeId = droneGroup.type.baseType.itemId,
            quantity = droneGroup.size,
            selected = droneGroup.active,
            mutatedAttributes = storedMutation(droneGroup.fit, droneGroup.type),
        )

        /**
         * The mutation of the type, with the values the engine has set for its attributes.
         */
        private fun storedMutation(fit: Fit, type: EveItemType): StoredMutation? {
            // Types without a mutation store no mutation data.
            val mutation = type.mutation ?: return null
            return StoredMutation(
                mutaplasmidId = mutation.mutaplasmid.id,
                valueByAttributeId = mutation.mutatedAttributesAndValues().associate { (attribute, value) ->
                    attribute.id to (fit.engine.mutatedValues[type to attribute] ?: value)
                }
            )
        }
    }
}
