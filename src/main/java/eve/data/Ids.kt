/*
 * Gives names to the numeric ids of dogma attributes and effects, so the loading and type code can
 * read item data by name instead of by raw number. Single ids are compile-time constants. Related
 * ids are grouped in plain lists, in lists of pairs, or in ValueByEnum wrappers keyed by
 * DamageType or SensorType.
 */
package eve.data

import eve.data.utils.ValueByEnum


// Ids of the dogma attributes and effects the item types read

internal const val ATTR_MASS = 4
internal const val ATTR_STRUCTURE_HP = 9
internal const val ATTR_POWER_OUTPUT = 11
internal const val ATTR_LOW_SLOTS = 12
internal const val ATTR_MED_SLOTS = 13
internal const val ATTR_HIGH_SLOTS = 14
internal const val ATTR_MAX_VELOCITY = 37
internal const val ATTR_CAPACITY = 38
internal const val ATTR_CPU_OUTPUT = 48
internal const val ATTR_CAPACITOR_RECHARGE_RATE = 55
internal const val ATTR_CHARGE_RATE = 56
internal const val ATTR_CAPACITOR_BONUS = 67
internal const val ATTR_AGILITY = 70
internal const val ATTR_MAX_TARGET_RANGE = 76
internal const val ATTR_LAUNCHER_SLOTS = 101
internal const val ATTR_TURRET_SLOTS = 102
internal const val ATTR_CHARGE_SIZE = 128
/**
 * When a skill type is loaded, the value stored under each of these two ids is itself an attribute
 * id: it is rounded to an Int and then looked up in the attributes.
 */
internal const val ATTR_PRIMARY_ATTRIBUTE = 180
internal const val ATTR_SECONDARY_ATTRIBUTE = 181
internal const val ATTR_MAX_LOCKED_TARGETS = 192
internal const val ATTR_SHIELD_HP = 263
internal const val ATTR_ARMOR_HP = 265
internal const val ATTR_SKILL_TIME_CONSTANT = 275
internal const val ATTR_DRONE_CAPACITY = 283
internal const val ATTR_IMPLANTNESS = 331
internal const val ATTR_TECH_LEVEL = 422
internal const val ATTR_SHIELD_RECHARGE_RATE = 479
internal const val ATTR_CAPACITOR_CAPACITY = 482
internal const val ATTR_SIGNATURE_RADIUS = 552
internal const val ATTR_SCAN_RESOLUTION = 564
internal const val ATTR_META_LEVEL = 633
internal const val ATTR_CRYSTAL_VOLATILITY_CHANCE = 783
internal const val ATTR_CRYSTAL_VOLATILITY_DAMAGE = 784
internal const val ATTR_CRYSTALS_GET_DAMAGED = 786
internal const val ATTR_BOOSTERNESS = 1087
internal const val ATTR_UPGRADE_CAPACITY = 1132
internal const val ATTR_RIG_SLOTS = 1137
internal const val ATTR_DRONE_BANDWIDTH = 1271
internal const val ATTR_DRONE_BANDWIDTH_USED = 1272
internal const val ATTR_SUBSYSTEM_SLOT = 1366
internal const val ATTR_MAX_SUBSYSTEMS = 1367
internal const val ATTR_FITS_TO_SHIP_TYPE = 1380
internal const val ATTR_RIG_SIZE = 1547

/**
 * slotType in the loader matches these ids against a module's effects to choose its slot;
 * EFFECT_RIG_SLOT is the fourth id it checks.
 */
internal const val EFFECT_LOW_POWER = 11
internal const val EFFECT_HIGH_POWER = 12
internal const val EFFECT_MED_POWER = 13
internal const val EFFECT_LAUNCHER_FITTED = 40
internal const val EFFECT_TURRET_FITTED = 42
internal const val EFFECT_RIG_SLOT = 2663

/**
 * The value of the subsystem slot attribute of core subsystems; the other kinds follow it.
 */
internal const val SUBSYSTEM_SLOT_CORE = 125

/**
 * Six pairs of attribute ids, kept as Kotlin Pair values so each first id stays matched with its
 * second.
 */
internal val REQUIRED_SKILL_ATTRIBUTES = listOf(182 to 277, 183 to 278, 184 to 279, 1285 to 1286, 1289 to 1287, 1290 to 1288)

internal val CHARGE_GROUP_ATTRIBUTES = listOf(604, 605, 606, 609, 610)

internal val CAN_FIT_SHIP_GROUP_ATTRIBUTES =
    listOf(1298, 1299, 1300, 1301, 1872, 1879, 1880, 1881, 2065, 2396, 2476, 2477, 2478, 2479, 2480, 2481, 2482, 2483, 2484, 2485)

internal val CAN_FIT_SHIP_TYPE_ATTRIBUTES = listOf(1302, 1303, 1304, 1305, 1944, 2103, 2463, 2486, 2487, 2488, 2758)

/**
 * ValueByEnum is given only the array, so which DamageType gets which id can come only from its
 * position in the array; reordering the four ids changes that pairing.
 */
internal val DAMAGE_ATTRIBUTES: ValueByEnum<DamageType, Int> = ValueByEnum(arrayOf(114, 118, 117, 116))

/**
 * These three wrappers, like DAMAGE_ATTRIBUTES, each hold four ids. A given position therefore
 * stands for the same DamageType across all four, so any change to the order must be made to all
 * of them together.
 */
internal val STRUCTURE_RESONANCE_ATTRIBUTES: ValueByEnum<DamageType, Int> = ValueByEnum(arrayOf(113, 110, 109, 111))
internal val ARMOR_RESONANCE_ATTRIBUTES: ValueByEnum<DamageType, Int> = ValueByEnum(arrayOf(267, 270, 269, 268))
internal val SHIELD_RESONANCE_ATTRIBUTES: ValueByEnum<DamageType, Int> = ValueByEnum(arrayOf(271, 274, 273, 272))

/**
 * Four ids, paired with SensorType by their position in the array, in the same way as the damage
 * wrappers.
 */
internal val SENSOR_STRENGTH_ATTRIBUTES: ValueByEnum<SensorType, Int> = ValueByEnum(arrayOf(208, 209, 210, 211))
