package ixlavik.fitting

import eve.data.MiningInfo


/**
 * The effects of mining modules and drones.
 */
private val MINING_EFFECTS = setOf("miningLaser", "mining")


internal fun FitItem.hasEffect(name: String) = effects.any { it.name == name }


/**
 * The time from the start of one activation of the module to the start of the next, in ms; null if it isn't
 * activated.
 */
internal val Module.cycleTimeMillis: Double?
    get() = activationDuration?.value?.let { it + (reactivationDelay?.value ?: 0.0) }


/**
 * The number of activations the module's loaded charges last before it reloads; null if it has no charge, or its
 * charge isn't used up (e.g. a crystal or a script).
 */
internal val Module.activationsPerClip: Int?
    get() {
        val charge = loadedCharge ?: return null
        // A damaged crystal wears down rather than being used up, so it has no clip.
        if (charge.type.crystalGetsDamaged != null) return null
        // A module using no charges per activation never reloads, and the takeIf keeps the
        // division below off zero.
        val chargesPerActivation = type.chargesConsumed?.takeIf { it > 0 } ?: return null
        // E.g. 40 charges at 1 per activation give 40 activations. Integer division drops any
        // leftover partial activation.
        return (type.maxLoadedChargeAmount(charge.type) ?: return null) / chargesPerActivation
    }


/**
 * [value], done once per activation, over a clip of the module's charges; null if the module has no clip.
 */
internal fun Module.valuePerClip(value: Double): Module.ValuePerClip<Double>? {
    val activations = activationsPerClip ?: return null
    val cycleTime = cycleTimeMillis ?: return null
    // E.g. 40 activations of a 5000 ms cycle give a clip lasting 200000 ms.
    return Module.ValuePerClip(value * activations, activations, activations * cycleTime)
}


/**
 * The armor the module repairs per activation, with the bonus of its loaded charge (nanite paste); null if it
 * doesn't repair armor.
 */
internal fun Module.armorRepairedPerActivation(): Double? {
    val amount = unchargedArmorHpRepaired?.value ?: return null
    val chargeMultiplier = propertyIfAny<Double>("chargedArmorDamageMultiplier")
    // The multiplier counts only while a charge is loaded; without one, the uncharged amount
    // stands.
    return if ((loadedCharge != null) && (chargeMultiplier != null)) amount * chargeMultiplier.value else amount
}


/**
 * The energy the module's loaded capacitor booster charge gives per second; null if it isn't a capacitor booster.
 */
internal fun Module.capacitorBoostRate(): Double? =
    if (hasEffect("powerBooster")) perSecond(loadedCharge?.value("capacitorBonus"), cycleTimeMillis) else null


/**
 * What [count] items that mine [amount] per cycle of [duration] ms mine and waste per hour; null if they don't mine.
 */
internal fun FitItem.miningInfo(count: Int, amount: Double, duration: Double?): MiningInfo? {
    if (effects.none { it.name in MINING_EFFECTS }) return null
    val cyclesPerHour = count * 3600 * (perSecond(1.0, duration) ?: return null)
    // miningWasteProbability is a percentage, hence the division by 100.
    val wastedPerCycle = amount * value("miningWasteProbability") / 100 * value("miningWastedVolumeMultiplier")
    // The waste is null rather than zero when nothing is wasted.
    return MiningInfo(amount * cyclesPerHour, (wastedPerCycle * cyclesPerHour).takeIf { it > 0 })
}
