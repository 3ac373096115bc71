package eve.data


/**
 * The four damage types; the order is the one EVE lists them in.
 */
enum class DamageType(val displayName: String) {
    /**
     * Declaration order is the order of every damage breakdown. It also decides ties when picking
     * a primary damage type.
     */
    EM("EM"),
    THERMAL("Thermal"),
    KINETIC("Kinetic"),
    EXPLOSIVE("Explosive")
}


/**
 * The ship sensor types.
 */
enum class SensorType {
    RADAR,
    LADAR,
    MAGNETOMETRIC,
    GRAVIMETRIC;

    /**
     * E.g. MAGNETOMETRIC prints as "Magnetometric".
     */
    override fun toString() = name.lowercase().replaceFirstChar { it.uppercase() }
}


/**
 * The module slot types, with the largest number of slots of each type a ship can have.
 */
enum class ModuleSlotType(val maxSlotCount: Int) {
    HIGH(8),
    MEDIUM(8),
    LOW(8),
    RIG(3)
}


/**
 * The size classes of rigs, charges and ships; EVE numbers them 1 to 4.
 */
enum class ItemSize {
    /**
     * The ordinal plus one is EVE's size number, which itemSize relies on: 1 is SMALL, 4 is
     * CAPITAL.
     */
    SMALL,
    MEDIUM,
    LARGE,
    CAPITAL;

    override fun toString() = name.lowercase().replaceFirstChar { it.uppercase() }
}


/**
 * Amounts mined per hour, in m³; [residuePerHour] is what is wasted, null or 0 when nothing is.
 */
data class MiningInfo(val minedPerHour: Double, val residuePerHour: Double?)
