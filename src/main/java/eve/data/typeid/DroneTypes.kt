/*
 * Classifies drone types in two ways: electronic warfare and repair drones by the exact,
 * case-sensitive name of an effect they carry, and the others by their group id. Each effect-based
 * test is an extension property paired with a plain function taking the drone type. Each group
 * test is an EveData extension paired with a DroneType extension that takes the EveData and
 * delegates to it.
 */
package eve.data.typeid

import eve.data.DroneType
import eve.data.EveData


// Drones are told apart by their group or, within a group (e.g. electronic warfare and logistic drones), by their effect

private fun DroneType.hasEffect(name: String) = effects.any { it.name == name }


@get:JvmName("getIsTargetPaintingDrone")
val DroneType.isTargetPaintingDrone: Boolean get() = hasEffect("remoteTargetPaintEntity")
fun isTargetPaintingDrone(droneType: DroneType) = droneType.isTargetPaintingDrone

@get:JvmName("getIsSensorDampeningDrone")
val DroneType.isSensorDampeningDrone: Boolean get() = hasEffect("remoteSensorDampEntity")
fun isSensorDampeningDrone(droneType: DroneType) = droneType.isSensorDampeningDrone

@get:JvmName("getIsTrackingDisruptingDrone")
val DroneType.isTrackingDisruptingDrone: Boolean get() = hasEffect("npcEntityWeaponDisruptor")
fun isTrackingDisruptingDrone(droneType: DroneType) = droneType.isTrackingDisruptingDrone

@get:JvmName("getIsEcmDrone")
val DroneType.isEcmDrone: Boolean get() = hasEffect("entityECMFalloff")
fun isEcmDrone(droneType: DroneType) = droneType.isEcmDrone

@get:JvmName("getIsShieldMaintenanceBot")
val DroneType.isShieldMaintenanceBot: Boolean get() = hasEffect("npcEntityRemoteShieldBooster")
fun isShieldMaintenanceBot(droneType: DroneType) = droneType.isShieldMaintenanceBot

@get:JvmName("getIsArmorMaintenanceBot")
val DroneType.isArmorMaintenanceBot: Boolean get() = hasEffect("npcEntityRemoteArmorRepairer")
fun isArmorMaintenanceBot(droneType: DroneType) = droneType.isArmorMaintenanceBot

@get:JvmName("getIsHullMaintenanceBot")
val DroneType.isHullMaintenanceBot: Boolean get() = hasEffect("npcEntityRemoteHullRepairer")
fun isHullMaintenanceBot(droneType: DroneType) = droneType.isHullMaintenanceBot

/**
 * The salvage test exists only as a plain function that compares the group id.
 */
fun isSalvageDrone(droneType: DroneType) = droneType.groupId == GROUP_SALVAGE_DRONE


/**
 * The EveData receiver is not read; only the drone's group id decides the result.
 */
@Suppress("UnusedReceiverParameter")
fun EveData.isStasisWebifyingDrone(droneType: DroneType) = droneType.groupId == GROUP_STASIS_WEBIFYING_DRONE
/**
 * This form delegates to the EveData extension, so both spellings always give the same answer.
 */
fun DroneType.isStasisWebifyingDrone(eveData: EveData) = eveData.isStasisWebifyingDrone(this)

@Suppress("UnusedReceiverParameter")
fun EveData.isEnergyNeutralizerDrone(droneType: DroneType) = droneType.groupId == GROUP_ENERGY_NEUTRALIZER_DRONE
fun DroneType.isEnergyNeutralizerDrone(eveData: EveData) = eveData.isEnergyNeutralizerDrone(this)

@Suppress("UnusedReceiverParameter")
fun EveData.isMiningDrone(droneType: DroneType) = droneType.groupId == GROUP_MINING_DRONE
fun DroneType.isMiningDrone(eveData: EveData) = eveData.isMiningDrone(this)

@Suppress("UnusedReceiverParameter")
fun EveData.isCombatDrone(droneType: DroneType) = droneType.groupId == GROUP_COMBAT_DRONE
fun DroneType.isCombatDrone(eveData: EveData) = eveData.isCombatDrone(this)
