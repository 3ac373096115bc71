/*
 * Classifies charge types by comparing their groupId with group-id constants, and finds the nanite
 * repair paste type among all charge types.
 */
package eve.data.typeid

import eve.data.ChargeType
import eve.data.EveData


val ChargeType.isCapBooster: Boolean get() = groupId == GROUP_CAPACITOR_BOOSTER_CHARGE

val ChargeType.isCommandBurstCharge: Boolean get() = groupId in COMMAND_BURST_CHARGE_GROUPS

val ChargeType.isScannerProbe: Boolean get() = groupId == GROUP_SCANNER_PROBE

val ChargeType.isNaniteRepairPaste: Boolean get() = groupId == GROUP_NANITE_REPAIR_PASTE

val ChargeType.isBomb: Boolean get() = groupId == GROUP_BOMB

/**
 * The EveData receiver is not read; the check depends only on the charge's group.
 */
@Suppress("UnusedReceiverParameter")
fun EveData.isAutoTargetingMissile(chargeType: ChargeType) = chargeType.groupId in AUTO_TARGETING_MISSILE_GROUPS

/**
 * The nanite repair paste charge type.
 */
fun EveData.naniteRepairPaste(): ChargeType = chargeTypes.first { it.isNaniteRepairPaste }
