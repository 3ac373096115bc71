/*
 * Classifies module types by testing their group id against the package's group constants. The
 * launcher check tests the missile effect instead, and the command burst kinds also test the
 * charge groups the module can load. The functions with an EveData receiver or parameter never
 * read it, as their suppressions show.
 */
package eve.data.typeid

import eve.data.EveData
import eve.data.ModuleType


@Suppress("UnusedReceiverParameter")
fun EveData.isCommandBurst(moduleType: ModuleType) = moduleType.groupId == GROUP_COMMAND_BURST

// Command bursts are told apart by the charges they load

val ModuleType.isArmorCommandBurst: Boolean
    get() = (groupId == GROUP_COMMAND_BURST) && (GROUP_ARMOR_COMMAND_BURST_CHARGES in chargeGroups)

/**
 * Each burst kind is tested on its own. A burst module that loads charges of several kinds matches
 * each of them, and one that loads none of the burst charge groups matches none.
 */
val ModuleType.isInformationCommandBurst: Boolean
    get() = (groupId == GROUP_COMMAND_BURST) && (GROUP_INFORMATION_COMMAND_BURST_CHARGES in chargeGroups)

val ModuleType.isShieldCommandBurst: Boolean
    get() = (groupId == GROUP_COMMAND_BURST) && (GROUP_SHIELD_COMMAND_BURST_CHARGES in chargeGroups)

val ModuleType.isSkirmishCommandBurst: Boolean
    get() = (groupId == GROUP_COMMAND_BURST) && (GROUP_SKIRMISH_COMMAND_BURST_CHARGES in chargeGroups)

/**
 * Here EveData is a plain first parameter rather than a receiver. Either the plain or the
 * ancillary shield booster group matches.
 */
@Suppress("UNUSED_PARAMETER")
fun isShieldBoosterInclAncillary(eveData: EveData, moduleType: ModuleType) =
    moduleType.groupId.let { (it == GROUP_SHIELD_BOOSTER) || (it == GROUP_ANCILLARY_SHIELD_BOOSTER) }

@Suppress("UnusedReceiverParameter")
fun EveData.isRemoteShieldBoosterInclAncillary(moduleType: ModuleType) =
    moduleType.groupId.let { (it == GROUP_REMOTE_SHIELD_BOOSTER) || (it == GROUP_ANCILLARY_REMOTE_SHIELD_BOOSTER) }

@Suppress("UnusedReceiverParameter")
fun EveData.isRemoteStructureRepairer(moduleType: ModuleType) = moduleType.groupId == GROUP_REMOTE_HULL_REPAIRER

fun ModuleType.isRemoteCapacitorTransmitter() = groupId == GROUP_REMOTE_CAPACITOR_TRANSMITTER

fun ModuleType.isRemoteArmorRepairerInclAncillary() =
    (groupId == GROUP_REMOTE_ARMOR_REPAIRER) || (groupId == GROUP_ANCILLARY_REMOTE_ARMOR_REPAIRER)

/**
 * Whether the module is a launcher (it takes a launcher hardpoint) that fires missiles.
 */
@Suppress("UnusedReceiverParameter")
fun EveData.isMissileLauncher(moduleType: ModuleType) = moduleType.isLauncher && moduleType.effects.any { it.name == "useMissiles" }

@Suppress("UnusedReceiverParameter")
fun EveData.isHybridWeapon(moduleType: ModuleType) = moduleType.groupId == GROUP_HYBRID_WEAPON

@Suppress("UnusedReceiverParameter")
fun EveData.isCapacitorBooster(moduleType: ModuleType) = moduleType.groupId == GROUP_CAPACITOR_BOOSTER

/**
 * Only the ancillary group matches, unlike isShieldBoosterInclAncillary.
 */
@Suppress("UnusedReceiverParameter")
fun EveData.isAncillaryShieldBooster(moduleType: ModuleType) = moduleType.groupId == GROUP_ANCILLARY_SHIELD_BOOSTER
