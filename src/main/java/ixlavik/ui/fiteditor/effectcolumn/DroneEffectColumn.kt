/*
 * Picks what a drone group's effect column shows in the fit editor. For an active group, the first
 * drone-type check that matches chooses which sources are merged into one TextAndTooltip.
 * displayedDroneEffect reads the drone's own properties against its own fit.
 * displayedRemoteDroneEffect reads a target fit together with the effects applied to it. Both
 * return null for inactive groups and for types that match no check, and both build their input
 * through droneGroupInfo before calling withMergedMainSource.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.typeid.isArmorMaintenanceBot
import eve.data.typeid.isCombatDrone
import eve.data.typeid.isEcmDrone
import eve.data.typeid.isEnergyNeutralizerDrone
import eve.data.typeid.isHullMaintenanceBot
import eve.data.typeid.isMiningDrone
import eve.data.typeid.isSensorDampeningDrone
import eve.data.typeid.isShieldMaintenanceBot
import eve.data.typeid.isStasisWebifyingDrone
import eve.data.typeid.isTargetPaintingDrone
import eve.data.typeid.isTrackingDisruptingDrone
import ixlavik.IxlavikContext
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.ui.widgets.TextAndTooltip

/**
 * Applied effects, keyed by target property, are looked up only when asked for. Otherwise the map
 * is empty, so sources read only the group's own values.
 */
private fun droneGroupInfo(fit: Fit, droneGroup: DroneGroup, useAppliedEffects: Boolean) =
    DroneGroupInfo(
        fit = fit,
        appliedEffects = if (useAppliedEffects) droneGroup.appliedEffectsByTargetProperty() else emptyMap(),
        droneGroup = droneGroup,
    )

/**
 * Own-fit display: the group's own fit is passed with useAppliedEffects false, so every branch
 * reads DroneProperties sources rather than effects on a target.
 */
@Composable
fun displayedDroneEffect(droneGroup: DroneGroup): TextAndTooltip? {
    val eveData = IxlavikContext.eveData
    // Inactive groups show nothing, and this check runs before any info is built.
    if (!droneGroup.active) {
        return null
    }

    val droneType = droneGroup.type
    val droneInfo = droneGroupInfo(droneGroup.fit, droneGroup, useAppliedEffects = false)
    val droneProperties = DroneProperties
    // Checks run top to bottom and the first true one wins. A type matching several checks
    // therefore gets the earlier branch, and the combat check is reached only after every specific
    // kind has failed.
    return when {
        droneType.isTargetPaintingDrone ->
            droneInfo.withMergedMainSource(
                droneProperties.SIGNATURE_RADIUS_BONUS,
            )

        droneType.isStasisWebifyingDrone(eveData) ->
            droneInfo.withMergedMainSource(
                droneProperties.SPEED_FACTOR_BONUS,
            )

        droneType.isSensorDampeningDrone ->
            droneInfo.withMergedMainSource(
                droneProperties.TARGETING_RANGE_BONUS,
                droneProperties.SCAN_RESOLUTION_BONUS,
            )

        droneType.isTrackingDisruptingDrone ->
            droneInfo.withMergedMainSource(
                droneProperties.OPTIMAL_RANGE_BONUS,
                droneProperties.FALLOFF_BONUS,
                droneProperties.TRACKING_SPEED_BONUS,
            )

        droneType.isEnergyNeutralizerDrone(eveData) ->
            droneInfo.withMergedMainSource(
                droneProperties.ENERGY_NEUTRALIZED_PER_SECOND,
                droneProperties.ENERGY_NEUTRALIZED,
                droneProperties.DURATION,
            )

        // After the strength come seven ecmChance sources, with arguments 10, 15, 20, 25, 30, 40
        // and 50 in that order.
        droneType.isEcmDrone ->
            droneInfo.withMergedMainSource(
                droneProperties.ECM_STRENGTH,
                droneProperties.ecmChance(10),
                droneProperties.ecmChance(15),
                droneProperties.ecmChance(20),
                droneProperties.ecmChance(25),
                droneProperties.ecmChance(30),
                droneProperties.ecmChance(40),
                droneProperties.ecmChance(50),
            )

        droneType.isShieldMaintenanceBot ->
            droneInfo.withMergedMainSource(
                droneProperties.SHIELD_HP_BOOST_RATE,
                droneProperties.DURATION,
            )

        droneType.isArmorMaintenanceBot ->
            droneInfo.withMergedMainSource(
                droneProperties.ARMOR_HP_REPAIR_RATE,
                droneProperties.DURATION,
            )

        droneType.isHullMaintenanceBot ->
            droneInfo.withMergedMainSource(
                droneProperties.STRUCTURE_HP_REPAIR_RATE,
                droneProperties.DURATION,
            )

        droneType.isMiningDrone(eveData) ->
            droneInfo.withMergedMainSource(
                droneProperties.MINING_INFO,
                droneProperties.MINING_RESIDUE,
            )

        // DPS is the only main source. Volley and every damage-type proportion source are passed
        // as secondarySources instead.
        droneType.isCombatDrone(eveData) ->
            droneInfo.withMergedMainSource(
                droneProperties.DPS,
                secondarySources = listOf(droneProperties.VOLLEY) + droneProperties.DAMAGE_TYPE_PROPORTIONS.values,
            )

        else -> null
    }
}

/**
 * Remote display: the info is built for targetFit with applied effects. A web, for example, shows
 * the target's MAX_VELOCITY source instead of the drone's SPEED_FACTOR_BONUS.
 */
@Composable
fun displayedRemoteDroneEffect(
    droneGroup: DroneGroup,
    targetFit: Fit,
): TextAndTooltip? {
    val eveData = IxlavikContext.eveData
    if (!droneGroup.active) {
        return null
    }

    val droneType = droneGroup.type
    val droneInfo = droneGroupInfo(targetFit, droneGroup, useAppliedEffects = true)
    val commonEffectSources = CommonEffectSources
    val droneProperties = DroneProperties
    // There is no mining or combat branch here, so those drones return null in the remote view.
    return when {
        droneType.isTargetPaintingDrone ->
            droneInfo.withMergedMainSource(
                commonEffectSources.SIGNATURE_RADIUS,
            )

        droneType.isStasisWebifyingDrone(eveData) ->
            droneInfo.withMergedMainSource(
                commonEffectSources.MAX_VELOCITY,
            )

        droneType.isSensorDampeningDrone ->
            droneInfo.withMergedMainSource(
                commonEffectSources.TARGETING_RANGE,
                commonEffectSources.SCAN_RESOLUTION,
            )

        droneType.isTrackingDisruptingDrone ->
            droneInfo.withMergedMainSource(
                commonEffectSources.TURRET_OPTIMAL_RANGE,
                commonEffectSources.TURRET_FALLOFF,
                commonEffectSources.TURRET_TRACKING_SPEED,
            )

        // From here on, branches use DroneProperties sources rather than CommonEffectSources, even
        // though the info now carries the target's applied effects.
        droneType.isEnergyNeutralizerDrone(eveData) ->
            droneInfo.withMergedMainSource(
                droneProperties.ENERGY_NEUTRALIZED_PER_SECOND,
                droneProperties.ENERGY_NEUTRALIZED,
                droneProperties.DURATION,
            )

        // ECM shows a single JAM_CHANCE source here, in place of the strength and fixed-argument
        // chances used for the own fit.
        droneType.isEcmDrone ->
            droneInfo.withMergedMainSource(
                droneProperties.JAM_CHANCE,
            )

        // Each maintenance bot puts an EHP rate first, ahead of the HP rate and duration that the
        // own-fit display also shows.
        droneType.isShieldMaintenanceBot ->
            droneInfo.withMergedMainSource(
                droneProperties.SHIELD_EHP_BOOST_RATE,
                droneProperties.SHIELD_HP_BOOST_RATE, droneProperties.DURATION,
            )

        droneType.isArmorMaintenanceBot ->
            droneInfo.withMergedMainSource(
                droneProperties.ARMOR_EHP_REPAIR_RATE,
                droneProperties.ARMOR_HP_REPAIR_RATE, droneProperties.DURATION,
            )

        droneType.isHullMaintenanceBot ->
            droneInfo.withMergedMainSource(
                droneProperties.STRUCTURE_EHP_REPAIR_RATE,
                droneProperties.STRUCTURE_HP_REPAIR_RATE, droneProperties.DURATION,
            )

        else -> null
    }
}
