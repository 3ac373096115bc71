/*
 * Builds and caches name-based auto-suggest lookups for ships, modules, charges, drones, cargo,
 * implants, boosters, tactical modes, subsystems, and hostile or friendly modules and drones. Most
 * indexes start as background jobs on Dispatchers.Default when EveAutoSuggest is constructed, and
 * getters only block if their job is still running. The composable rememberFor functions take a
 * prebuilt index and wrap it in a filter for one ship, fit or slot. The result is memoized with
 * remember, keyed on exactly the inputs the filter captures.
 */
package ixlavik.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import eve.data.ChargeType
import eve.data.DroneType
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ModuleOrDroneType
import eve.data.ModuleSlotType
import eve.data.ModuleType
import eve.data.ShipType
import eve.data.SubsystemType
import eve.data.TacticalModeType
import eve.data.typeid.isEmpireNavyFactionItem
import eve.data.typeid.isLowTierPirateFactionItem
import eve.data.utils.ValueByEnum
import ixlavik.fitting.Fit
import ixlavik.fitting.Ship
import ixlavik.fitting.canDroneTypeBeFitted
import ixlavik.utils.AutoSuggest
import ixlavik.utils.autoSuggest
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class EveAutoSuggest(private val eveData: EveData) {
    /**
     * Shorter names rank first, and names of equal length sort alphabetically. So "Ab" (length 2)
     * comes before "Aa1" (length 3), even though "Aa1" sorts earlier by text.
     */
    private val stdAutoSuggestComparator: Comparator<EveItemType> =
        compareBy<EveItemType> { it.name.length }.then(compareBy { it.name })

    /**
     * Returns at once when the job is done. Otherwise it blocks the calling thread, a composition
     * included, until indexing ends. If the job failed, getCompleted or await rethrows its
     * exception here.
     */
    private fun <T> getOrWaitForCompleted(deferred: Deferred<T>): T {
        return if (deferred.isCompleted) {
            deferred.getCompleted()
        } else {
            runBlocking {
                deferred.await()
            }
        }
    }

    /**
     * Starts one background index per predicate. The hostile and friendly lists below each own
     * one.
     */
    private fun filteredModulesAndDrones(predicate: (ModuleOrDroneType) -> Boolean) =
        GlobalScope.async(Dispatchers.Default) {
            eveData.filteredModulesAndDronesSuggest(predicate)
        }


    // Ship Types //
    private val _shipTypes = GlobalScope.async(Dispatchers.Default) {
        eveData.shipTypeSuggest()
    }

    fun getShipTypes() = getOrWaitForCompleted(_shipTypes)


    // Module Types //
    private val _moduleNamesBySlot = eveData.moduleTypes.groupBy { Pair(it.slotType, it.rigSize) }
        .mapValues { (_, moduleTypes) ->
            GlobalScope.async(Dispatchers.Default) { eveData.moduleNamesSuggest(moduleTypes) }
        }

    /**
     * getValue throws NoSuchElementException when no module type has this slot and rig-size pair.
     * The returned filter reads ship.fit.fitting on every query, so hardpoint totals are always
     * current.
     */
    @Composable
    fun rememberForModules(ship: Ship, slotType: ModuleSlotType): suspend (String) -> List<ModuleType>? {
        // Only rigs are split by size. Every other slot is looked up with a null rig size.
        val rigSize = if (slotType == ModuleSlotType.RIG) ship.type.fitting.rigSize else null
        val unfilteredAutoSuggest = getOrWaitForCompleted(_moduleNamesBySlot.getValue(Pair(slotType, rigSize)))
        // The elements of canFitModuleKeys are spread into the remember keys. A change in any one
        // of them rebuilds the filter, as does a different ship or slot.
        return remember(ship, slotType, *ship.canFitModuleKeys.toTypedArray()) {
            AutoSuggest(eveData.moduleSuggestFor(unfilteredAutoSuggest, ship))
        }
    }


    // Charges //
    private val CHARGE_TYPE_AUTOSUGGEST_COMPARATOR = compareBy<ChargeType> {
        // The first matching branch wins, so a navy faction item is ranked 0 even if its meta
        // group is tech 1. Lower ranks are listed first.
        with(eveData) {
            when {
                isEmpireNavyFactionItem(it) -> 0
                it.metaGroupId == metaGroups.tech1.id -> 1
                it.metaGroupId == metaGroups.tech2.id -> 2
                isLowTierPirateFactionItem(it) -> 3
                else -> 4
            }
        }
    }

    /**
     * Unlike the other lists, the charge index is built synchronously, inside remember, once per
     * module type.
     */
    @Composable
    fun rememberForChargeTypes(moduleType: ModuleType) = remember(moduleType) {
            autoSuggest(
                    eveData.chargesForModule(moduleType),
                    dedupeFactor = 1,
                    nameGetter = ChargeType::name,
                    comparator = CHARGE_TYPE_AUTOSUGGEST_COMPARATOR,
            )
    }


    // Drone Types //
    private val _droneTypes = GlobalScope.async(Dispatchers.Default) { eveData.droneTypeSuggest() }

    /**
     * The filter captures the three drone limits read below, not the fit. The cached filter stays
     * valid while those numbers are unchanged.
     */
    @Composable
    fun rememberForDroneTypes(fit: Fit): suspend (String) -> List<DroneType>? {
        val unfilteredAutoSuggest = getOrWaitForCompleted(_droneTypes)
        val fitBandwidth = fit.drones.bandwidth.total.toDouble()
        val fitCapacity = fit.drones.capacity.total.toInt()
        val maxActiveDrones = fit.drones.activeCount.total.toInt()
        // Keys are the captured limits. Any other change to the fit reuses the same filter.
        return remember(fitBandwidth, fitCapacity, maxActiveDrones) {
            AutoSuggest(eveData.filterDronesForFit(unfilteredAutoSuggest, fitBandwidth, fitCapacity, maxActiveDrones))
        }
    }


    // Cargo Item Types //
    private val _cargoItemTypes = GlobalScope.async(Dispatchers.Default) {
        eveData.cargoItemTypeSuggest()
    }

    fun getCargoItemTypes() = getOrWaitForCompleted(_cargoItemTypes)


    // Implant Types//
    private val _implantTypes = GlobalScope.async(Dispatchers.Default) {
        eveData.implantTypeSuggest()
    }

    fun getImplantTypes() = getOrWaitForCompleted(_implantTypes)

    /**
     * Slot filtering runs on each query result of the shared implant index. A null result from
     * that index stays null.
     */
    @Composable
    fun rememberForImplantTypes(implantSlot: Int) = remember(implantSlot) {
        AutoSuggest {alias: String -> getImplantTypes()(alias)?.filter { it.slot == implantSlot }}
    }


    // Booster Types //
    private val _boosterTypes = GlobalScope.async(Dispatchers.Default) {
        eveData.boosterTypeSuggest()
    }

    fun getBoosterTypes() = getOrWaitForCompleted(_boosterTypes)

    /**
     * Follows the same approach as implants: one shared index, with results filtered by booster
     * slot per query.
     */
    @Composable
    fun rememberForBoosterTypes(boosterSlot: Int) = remember(boosterSlot) {
        AutoSuggest {alias: String -> getBoosterTypes()(alias)?.filter { it.slot == boosterSlot }}
    }


    // Tactical Modes
    private val _tacticalModesByShipType = eveData.tacticalModeTypesByShipType
        .mapValues { (_, value) ->
            GlobalScope.async(Dispatchers.Default) {eveData.tacticalModeSuggest(value)}
        }

    /**
     * Throws IllegalArgumentException for any ship type missing from tacticalModeTypesByShipType.
     */
    fun tacticalModes(shipType: ShipType) = getOrWaitForCompleted(
        _tacticalModesByShipType[shipType]
            ?: throw IllegalArgumentException("The ship type $shipType does not use tactical modes")
    )


    // Subsystems
    private val _subsystemTypesByShipTypeAndKind = eveData.subsystemTypeByShipType
        .mapValues { (_, value) ->
            ValueByEnum(SubsystemType.Kind.values().map { subsystemKind ->
                GlobalScope.async(Dispatchers.Default) {
                    // One job is started per subsystem kind, in the order of Kind.values(). The
                    // jobs are held in a ValueByEnum so they can be fetched by kind.
                    eveData.subsystemSuggest(value, subsystemKind)
                }
            }.toTypedArray())
        }

    /**
     * Throws IllegalArgumentException when the ship type has no subsystem entry.
     */
    fun subsystemTypes(shipType: ShipType, subsystemKind: SubsystemType.Kind): suspend (String) -> List<SubsystemType>? {
        return getOrWaitForCompleted(
            _subsystemTypesByShipTypeAndKind[shipType]?.get(subsystemKind)
                ?: throw IllegalArgumentException("Ship type $shipType cannot fit subsystems of kind $subsystemKind")
        )
    }

    // Hostile Modules and Drones //
    private val _hostileModulesAndDrones = filteredModulesAndDrones {
        // Drones only need to be offensive. Modules must also be fittable on auxiliaryShipType.
        eveData.isOffensive(it)
                && (it !is ModuleType || eveData.auxiliaryShipType.canFit(it))
    }

    fun getHostileModulesAndDrones() = getOrWaitForCompleted(_hostileModulesAndDrones)


    // Friendly Modules and Drones //
    private val _friendlyModulesAndDrones = filteredModulesAndDrones {
        // This mirrors the hostile predicate, using isAssistive in place of isOffensive.
        eveData.isAssistive(it)
                && (it !is ModuleType || eveData.auxiliaryShipType.canFit(it))
    }

    fun getFriendlyModulesAndDrones() = getOrWaitForCompleted(_friendlyModulesAndDrones)


    // Builders //
    private fun <T : EveItemType> stdAutoSuggest(itemTypes: Iterable<T>) =
        autoSuggest(itemTypes, nameGetter = EveItemType::name, comparator = stdAutoSuggestComparator)

    private fun EveData.shipTypeSuggest() = stdAutoSuggest(shipTypes)

    private fun EveData.moduleNamesSuggest(moduleTypes: List<ModuleType>) = stdAutoSuggest(moduleTypes)

    /**
     * The modules of [unfiltered]'s slot that the ship, with its subsystems, has the hardpoints for and is not
     * barred from.
     */
    private fun EveData.moduleSuggestFor(unfiltered: AutoSuggest<ModuleType>, ship: Ship): suspend (String) -> List<ModuleType>? = { query ->
        val fitting = ship.fit.fitting
        unfiltered(query)?.filter {
            (!it.isTurret || fitting.turretHardpoints.total > 0)
                    && (!it.isLauncher || fitting.launcherHardpoints.total > 0)
                    && ((it.canFitShipGroups.isEmpty() && it.canFitShipTypes.isEmpty())
                        || (ship.type.groupId in it.canFitShipGroups) || (ship.type.itemId in it.canFitShipTypes))
        }
    }

    private fun EveData.droneTypeSuggest() = stdAutoSuggest(droneTypes)

    /**
     * The limits are fixed when the lambda is created. Each query result is passed to
     * canDroneTypeBeFitted with those same values.
     */
    private fun EveData.filterDronesForFit(
        unfiltered: AutoSuggest<DroneType>,
        fitBandwidth: Double,
        fitCapacity: Int,
        maxActiveDrones: Int
    ): suspend (String) -> List<DroneType>? = { query ->
        unfiltered(query)?.filter { canDroneTypeBeFitted(it, fitBandwidth, fitCapacity, maxActiveDrones) }
    }

    private fun EveData.cargoItemTypeSuggest() = stdAutoSuggest(cargoItemTypes)

    private fun EveData.implantTypeSuggest() = stdAutoSuggest(implantTypes)

    private fun EveData.boosterTypeSuggest() = stdAutoSuggest(boosterTypes)

    /**
     * Only the mode types themselves are indexed; their kinds are dropped.
     */
    private fun EveData.tacticalModeSuggest(tacticalModes: ValueByEnum<TacticalModeType.Kind, TacticalModeType>) =
        stdAutoSuggest(tacticalModes.values)

    /**
     * Indexes only the subsystems of the given kind for one ship type's entry.
     */
    private fun EveData.subsystemSuggest(
        subsystems: ValueByEnum<SubsystemType.Kind, List<SubsystemType>>,
        kind: SubsystemType.Kind
    ) = stdAutoSuggest(subsystems[kind])

    /**
     * Modules and drones are concatenated before filtering. The resulting single index mixes both
     * kinds, ordered by the standard comparator.
     */
    private fun EveData.filteredModulesAndDronesSuggest(predicate: (ModuleOrDroneType) -> Boolean) =
        stdAutoSuggest((moduleTypes + droneTypes).filter(predicate))
}
