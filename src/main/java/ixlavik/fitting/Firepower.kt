package ixlavik.fitting

import eve.data.DamageType


/**
 * The effects of turrets (and turret-like weapons), whose damage is their charge's times their damage multiplier.
 */
private val TURRET_EFFECTS = setOf("projectileFired", "targetAttack", "ChainLightning", "targetDisintegratorAttack")

/**
 * The effect of launchers, whose damage is their charge's.
 */
private const val LAUNCHER_EFFECT = "useMissiles"

/**
 * The effects of the charges that are missiles, whose damage the character's missile damage multiplier multiplies.
 */
private val MISSILE_EFFECTS = setOf("missileLaunching", "fofMissileLaunching", "defenderMissileLaunching")

/**
 * The effect of combat drones.
 */
private const val DRONE_ATTACK_EFFECT = "targetAttack"


/**
 * The damage the fit deals: of its active weapons with their loaded charges, and of its active drones.
 */
class Firepower internal constructor(private val fit: Fit) {

    /**
     * Only active or overloaded modules count.
     */
    private val activeModules get() = fit.modules.all.filter { it.state >= Module.State.ACTIVE }

    /**
     * Only groups marked active count toward damage.
     */
    private val activeDroneGroups get() = fit.drones.fitted.filter { it.active }

    /**
     * Groups that deal no damage add 0; totalDps already covers every drone in the group.
     */
    val droneDps: Double get() = activeDroneGroups.sumOf { it.totalDps ?: 0.0 }

    val droneVolleyDamage: Double get() = activeDroneGroups.sumOf { it.totalVolleyDamage ?: 0.0 }

    /**
     * Of the weapons and the drones.
     */
    val dps: Double get() = activeModules.sumOf { it.dps ?: 0.0 } + droneDps

    /**
     * Of the weapons and the drones.
     */
    val volleyDamage: Double get() = activeModules.sumOf { it.volleyDamage ?: 0.0 } + droneVolleyDamage

}


/**
 * The sum of the item's damage of all types.
 */
private fun FitItem.totalDamage(): Double = DamageType.entries.sumOf { value("${it.name.lowercase()}Damage") }


/**
 * The damage of one volley of the weapon with its loaded charge; null if it isn't a weapon or has no charge that
 * deals damage.
 */
internal fun Module.weaponVolleyDamage(): Double? {
    val charge = loadedCharge ?: return null
    // A charge whose damages sum to 0 or less makes the module count as no weapon.
    val chargeDamage = charge.totalDamage().takeIf { it > 0 } ?: return null
    return when {
        // Turret effects are checked first, so a module with both kinds uses the turret formula.
        TURRET_EFFECTS.any(::hasEffect) -> chargeDamage * value("damageMultiplier")
        // Only charges with a missile effect get the character's missile damage multiplier; other
        // launcher charges deal their own damage.
        hasEffect(LAUNCHER_EFFECT) ->
            if (charge.effects.any { it.name in MISSILE_EFFECTS }) chargeDamage * fit.character.missileDamageMultiplier.value
            else chargeDamage
        else -> null
    }
}


/**
 * The damage of one volley of one drone of the group; null if it isn't a combat drone.
 */
internal fun DroneGroup.droneVolleyDamage(): Double? =
    if (effects.any { it.name == DRONE_ATTACK_EFFECT }) totalDamage() * value("damageMultiplier") else null


/**
 * [amount] per second, done once in each cycle of [duration] ms; null without either.
 */
internal fun perSecond(amount: Double?, duration: Double?): Double? =
    if ((amount == null) || (duration == null) || (duration <= 0)) null else 1000 * amount / duration
