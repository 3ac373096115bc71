/*
 * Builds the ordered lists of alternative types that the fit editor's carousels step through for
 * modules, charges, drones, implants, boosters, tactical modes and subsystems. Each function reads
 * candidates from IxlavikContext.eveData, sorts them in an order suited to that kind of item, and
 * caches the result with Compose remember, keyed on the inputs that decide the candidate set, so
 * recomposition does not redo the query and sort. Mutated modules and drones get a list holding
 * only themselves. Drone lists are also filtered against the fit's drone bandwidth, capacity and
 * active drone count.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import eve.data.BoosterType
import eve.data.ChargeType
import eve.data.DroneType
import eve.data.ImplantType
import eve.data.ModuleType
import eve.data.ShipType
import eve.data.SubsystemType
import eve.data.TacticalModeType
import eve.data.ordering.IMPLANT_NUMBERS_COMPARATOR
import eve.data.ordering.LEARNING_IMPLANTS_COMPARATOR
import eve.data.ordering.SAME_SLOT_PIRATE_IMPLANTS_COMPARATOR
import eve.data.typeid.isArmorMaintenanceBot
import eve.data.typeid.isCombatDrone
import eve.data.typeid.isEcmDrone
import eve.data.typeid.isEnergyNeutralizerDrone
import eve.data.typeid.isHullMaintenanceBot
import eve.data.typeid.isMiningDrone
import eve.data.typeid.isSalvageDrone
import eve.data.typeid.isSensorDampeningDrone
import eve.data.typeid.isShieldMaintenanceBot
import eve.data.typeid.isStasisWebifyingDrone
import eve.data.typeid.isTargetPaintingDrone
import eve.data.typeid.isTrackingDisruptingDrone
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.canDroneTypeBeFitted

/**
 * Maps each meta group id to its position in the module carousel.
 */
private val ModuleMetaGroupOrder: Map<Int, Int> by lazy {
    // The value is the meta group's index in eveData.metaGroups, so the carousel follows that
    // list's order; lazy means it is built on first use.
    IxlavikContext.eveData.metaGroups
        .withIndex()
        .associate { (index, metaGroup) -> metaGroup.id to index }
}

@Composable
fun rememberModuleCarousel(moduleType: ModuleType): Carousel<ModuleType> =
    if (moduleType.mutation != null) {
        // A mutated module gets a carousel holding only itself.
        Carousel(listOf(moduleType))
    } else {
        // The key is the variation parent id, not the module type, so stepping to a sibling
        // variation reuses the cached sorted list.
        remember(moduleType.variationParentTypeId) {
            // The sort is by meta group position, then meta level, then name; a meta group id
            // missing from the map gives null, which compareBy puts before every non-null
            // position.
            Carousel(
                IxlavikContext.eveData
                    .moduleTypesByVariationParentTypeId(moduleType.variationParentTypeId)
                    .sortedWith(
                        compareBy(
                            { ModuleMetaGroupOrder[it.metaGroupId] },
                            { it.metaLevel },
                            { it.name },
                        ),
                    ),
            )
        }
    }

@Composable
fun rememberChargeCarousel(moduleType: ModuleType): Carousel<ChargeType> =
    remember(moduleType) {
        // The charge groups are joined into one list, and the groups keep their order.
        Carousel(chargeGrouping(moduleType).flatten())
    }

/**
 * The sort is by volume, then bandwidth, meta level and name, with item id as the last tiebreaker.
 */
private val STD_DRONE_CAROUSEL_ORDER: Comparator<DroneType> =
    compareBy(
        { it.volume },
        { it.bandwidthUsed },
        { it.metaLevel },
        { it.name },
        { it.itemId },
    )

@Composable
private fun rememberCarouselCombatDroneTypes(droneType: DroneType): List<DroneType> {
    // A drone with no market group has nothing to group by, so its carousel is just itself.
    val marketGroup = droneType.marketGroup ?: return listOf(droneType)

    return remember(marketGroup) {
        IxlavikContext.eveData.droneTypesByMarketGroup(marketGroup).sortedWith(STD_DRONE_CAROUSEL_ORDER)
    }
}

@Composable
private fun rememberCarouselDroneTypesByVariationParentTypeId(droneType: DroneType): List<DroneType> {
    val variationParentTypeId = droneType.variationParentTypeId

    return remember(variationParentTypeId) {
        IxlavikContext.eveData.droneTypesByVariationParentTypeId(variationParentTypeId)
            .sortedWith(STD_DRONE_CAROUSEL_ORDER)
    }
}

@Composable
private fun rememberCarouselDroneTypesByFilter(filter: (DroneType) -> Boolean): List<DroneType> =
    remember(filter) {
        // Filtered drones are sorted by volume and then name, a shorter order than the one for
        // combat and mining drones.
        IxlavikContext.eveData.droneTypes
            .filter(filter)
            .sortedWith(compareBy({ it.volume }, { it.name }))
    }

@Composable
fun rememberCarouselDroneTypes(
    droneType: DroneType,
    fit: Fit,
): List<DroneType> {
    // A mutated drone gets a list holding only itself.
    if (droneType.mutation != null) {
        return listOf(droneType)
    }

    val eveData = IxlavikContext.eveData

    val droneTypes =
        when {
            // Combat drones are grouped by market group, mining drones by variation parent, and
            // all others by role filter.
            eveData.isCombatDrone(droneType) -> rememberCarouselCombatDroneTypes(droneType)

            // Other non-mining drones are grouped by the first filter that matches them
            !eveData.isMiningDrone(droneType) ->
                listOf(
                    ::isEcmDrone,
                    eveData::isStasisWebifyingDrone,
                    ::isSensorDampeningDrone,
                    ::isTrackingDisruptingDrone,
                    ::isTargetPaintingDrone,
                    eveData::isEnergyNeutralizerDrone,
                    ::isShieldMaintenanceBot,
                    ::isArmorMaintenanceBot,
                    ::isHullMaintenanceBot,
                    ::isSalvageDrone,
                ).firstNotNullOfOrNull {
                    // takeIf returns the predicate itself when it matches, so firstNotNullOfOrNull
                    // yields the first matching filter rather than a Boolean; if none match, the
                    // list falls back to just this drone.
                    it.takeIf { it(droneType) }
                }?.let {
                    rememberCarouselDroneTypesByFilter(it)
                } ?: listOf(droneType)

            else -> rememberCarouselDroneTypesByVariationParentTypeId(droneType)
        }

    // The fit totals are read outside remember so that they can act as its keys and refresh the
    // list whenever the fit changes.
    val fitBandwidth = fit.drones.bandwidth.total
    val fitCapacity = fit.drones.capacity.total
    val maxActiveDrones = fit.drones.activeCount.total

    // Candidates that cannot be fitted within the fit's limits are dropped; if none remain, the
    // current drone is kept so the list is never empty.
    return remember(droneType, droneTypes, fitBandwidth, fitCapacity, maxActiveDrones) {
        droneTypes
            .filter { canDroneTypeBeFitted(it, fitBandwidth, fitCapacity, maxActiveDrones) }
            .ifEmpty { listOf(droneType) }
    }
}

@Composable
fun rememberImplantCarousel(implantType: ImplantType): Carousel<ImplantType> {
    val variationParentTypeId = implantType.variationParentTypeId

    return remember(variationParentTypeId) {
        // Each chained comparator only breaks ties left by the earlier ones.
        val implantTypes =
            IxlavikContext.eveData
                .implantTypesByVariationParentTypeId(variationParentTypeId)
                .sortedWith(
                    IMPLANT_NUMBERS_COMPARATOR
                        .then(LEARNING_IMPLANTS_COMPARATOR)
                        .then(SAME_SLOT_PIRATE_IMPLANTS_COMPARATOR),
                )

        Carousel(implantTypes)
    }
}

@Composable
fun rememberBoosterCarousel(boosterType: BoosterType): Carousel<BoosterType> {
    val variationParentTypeId = boosterType.variationParentTypeId

    return remember(variationParentTypeId) {
        val attributes = IxlavikContext.eveData.attributes

        // Each attribute paired with whether a higher value is better
        val attributesOfInterest =
            listOf(
                attributes.shieldBoostMultiplier to true,
                attributes.armorDamageAmountBonus to true,
                attributes.capacitorCapacityBonus to true,
                attributes.signatureRadiusBonus to false,
                attributes.trackingSpeedBonus to true,
                attributes.rangeSkillBonus to true,
                attributes.falloffBonus to true,
                attributes.aoeCloudSizeBonus to false,
                attributes.velocityBonus to true,
                attributes.damageMultiplierBonus to true,
            )

        val boosterTypes = IxlavikContext.eveData.boosterTypesByVariationParentTypeId(variationParentTypeId)

        // This is the first attribute of interest that every booster in the family has; it becomes
        // the sort key.
        val commonAttribute =
            attributesOfInterest.firstOrNull { (attribute) ->
                boosterTypes.all { it.hasAttribute(attribute) }
            }

        val sortedBoosterTypes =
            if (commonAttribute == null) {
                // With no shared attribute, boosters are sorted by name alone.
                boosterTypes.sortedBy { it.name }
            } else {
                val (attribute, higherIsBetter) = commonAttribute

                // Either way the best value ends up last. For example, when lower is better, the
                // values 3 and 7 become -3 and -7, so 7 sorts first and 3 last.
                val multiplier = if (higherIsBetter) 1 else -1

                boosterTypes.sortedWith(
                    compareBy(
                        { it.attributeValue(attribute) * multiplier },
                        { it.name },
                    ),
                )
            }

        Carousel(sortedBoosterTypes)
    }
}

@Composable
fun rememberTacticalModeCarousel(shipType: ShipType): Carousel<TacticalModeType> =
    remember(shipType) {
        // Tactical modes are sorted by their kind.
        Carousel(
            IxlavikContext.eveData.tacticalModeTypes(shipType).values.sortedBy { it.kind },
        )
    }

@Composable
fun rememberSubsystemCarousel(
    shipType: ShipType,
    subsystemKind: SubsystemType.Kind,
): Carousel<SubsystemType> =
    remember(shipType, subsystemKind) {
        val shipSubsystems = IxlavikContext.eveData.subsystemTypes(shipType)

        // Only subsystems of the requested kind for this ship are shown, ordered by item id.
        Carousel(shipSubsystems.get(subsystemKind).sortedBy { it.itemId })
    }
