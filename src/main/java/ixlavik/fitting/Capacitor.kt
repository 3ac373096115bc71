package ixlavik.fitting

import androidx.compose.runtime.derivedStateOf
import java.util.PriorityQueue
import kotlin.math.exp
import kotlin.math.sqrt


/**
 * The simulated time after which a capacitor that doesn't run out counts as stable, in recharge times.
 */
private const val STABILITY_RECHARGE_TIMES = 10

/**
 * The longest time simulated, in ms; a capacitor that lasts longer counts as stable.
 */
private const val MAX_SIMULATED_TIME = 24 * 3600 * 1000.0


/**
 * The ship's capacitor: its size, its recharge and how the fit's active modules use it.
 */
class Capacitor internal constructor(private val fit: Fit) {

    /**
     * In GJ.
     */
    val capacity: AttributeProperty<Double> get() = fit.ship.property("capacitorCapacity")

    /**
     * The time to recharge from empty to (nearly) full, in ms.
     */
    val rechargeTime: AttributeProperty<Double> get() = fit.ship.property("rechargeRate")

    /**
     * The fastest recharge, at 25% of capacity, in GJ/s.
     */
    val peakRechargeRate: Double get() = 2.5 * capacity.value / (rechargeTime.value / 1000)

    /**
     * The capacitor energy the active modules use, in GJ/s.
     */
    val usePerSecond: Double get() = capacitorUses(fit).filter { it.amount > 0 }.sumOf { 1000 * it.amount / it.cycleTime }

    /**
     * Cached snapshot state: the simulation reruns only when the capacity, the recharge time or
     * something capacitorUses reads changes.
     */
    private val simulatedStability = derivedStateOf {
        simulateCapacitor(capacity.value, rechargeTime.value, capacitorUses(fit))
    }

    /**
     * Whether the capacitor sustains the active modules, simulated from full by EVE's recharge curve.
     */
    val stability: CapacitorStability get() = simulatedStability.value

}


/**
 * Whether a capacitor sustains the modules using it.
 */
sealed class CapacitorStability {

    /**
     * It does; the lowest level it falls to is [minCapacityRelative], a fraction of its capacity.
     */
    class Stable(val minCapacityRelative: Double) : CapacitorStability()

    /**
     * It doesn't; it runs out after [timeUntilDepleted] ms.
     */
    class Unstable(val timeUntilDepleted: Double) : CapacitorStability()

}


/**
 * A module's use of the capacitor: [amount] GJ taken (given, if negative) at the start of each [cycleTime] ms cycle;
 * after [clipSize] cycles, unless null, it reloads for [reloadTime] ms.
 */
private class CapacitorUse(val amount: Double, val cycleTime: Double, val clipSize: Int?, val reloadTime: Double)


/**
 * The capacitor uses of the fit's active modules. Capacitor boosters give their charge's energy; ancillary shield
 * boosters use none while they have charges.
 */
private fun capacitorUses(fit: Fit): List<CapacitorUse> = fit.modules.all.mapNotNull { module ->
    if (module.state < Module.State.ACTIVE) return@mapNotNull null
    /**
     * Modules without a cycle time use no capacitor here.
     */
    val cycleTime = module.cycleTimeMillis ?: return@mapNotNull null
    val charge = module.loadedCharge
    val amount = when {
        // A booster gives its charge's energy as a negative use; without a charge the amount is 0,
        // and the module is dropped below.
        module.hasEffect("powerBooster") -> -(charge?.value("capacitorBonus") ?: 0.0)
        (charge != null) && module.hasEffect("fueledShieldBoosting") -> 0.0
        else -> module.capacitorNeed?.value ?: 0.0
    }
    /**
     * Zero amounts add nothing, and a cycle time of 0 or less would schedule the same use at the
     * same time again and again.
     */
    if ((amount == 0.0) || (cycleTime <= 0)) null
    else CapacitorUse(amount, cycleTime, module.activationsPerClip, module.reloadTime?.value ?: 0.0)
}


/**
 * Simulates a capacitor of [capacity] GJ and [rechargeTime] ms, full at first, with [uses] all starting at once,
 * until it runs out or settles. Between uses it recharges by EVE's curve, on which sqrt(level) approaches 1
 * exponentially with the time constant [rechargeTime] / 5.
 */
private fun simulateCapacitor(capacity: Double, rechargeTime: Double, uses: List<CapacitorUse>): CapacitorStability {
    // With nothing drawing energy, the level never falls below full.
    if (uses.none { it.amount > 0 }) return CapacitorStability.Stable(1.0)
    val averageUse = uses.sumOf { use ->
        val clipSize = use.clipSize
        // Average use in GJ/ms, with the reload spread over the clip: 10 GJ every 5000 ms, 8 per
        // clip and a 10000 ms reload give 80 / 50000 = 0.0016.
        if (clipSize == null) use.amount / use.cycleTime else use.amount * clipSize / (clipSize * use.cycleTime + use.reloadTime)
    }
    // In GJ/ms: 1000 GJ recharging in 250000 ms peaks at 0.01.
    val peakRecharge = 2.5 * capacity / rechargeTime
    // Using more than the peak recharge runs the capacitor out; otherwise it settles within a few recharge times
    val endTime = if (averageUse > peakRecharge) MAX_SIMULATED_TIME
        else minOf(MAX_SIMULATED_TIME, STABILITY_RECHARGE_TIMES * rechargeTime + 2 * uses.maxOf { it.cycleTime * (it.clipSize ?: 1) + it.reloadTime })

    val cyclesInClip = IntArray(uses.size)
    val events = PriorityQueue<Pair<Double, Int>>(compareBy { it.first })
    // Every use first fires at time 0, on a full capacitor.
    uses.indices.forEach { events.add(0.0 to it) }
    var level = capacity
    var minLevel = capacity
    var time = 0.0
    while (true) {
        // The queue is never empty: each polled use is added back, and the check above ensures
        // there is at least one.
        val (eventTime, index) = events.poll()
        if (eventTime > endTime) break
        if (eventTime > time) {
            // From empty over rechargeTime / 5 ms, root becomes 1 - e^-1 ≈ 0.632, so the level is
            // about 0.40 of capacity.
            val factor = exp(-5 * (eventTime - time) / rechargeTime)
            val root = 1 + (sqrt(level / capacity) - 1) * factor
            level = capacity * root * root
            time = eventTime
        }
        val use = uses[index]
        // Runs out when a use needs more than is left; a negative amount never does.
        if (use.amount > level) return CapacitorStability.Unstable(time)
        // A boost can't take the level above capacity.
        level = minOf(capacity, level - use.amount)
        minLevel = minOf(minLevel, level)

        var nextTime = time + use.cycleTime
        val clipSize = use.clipSize
        // After the clipSize-th activation the count restarts, and the next activation waits for
        // the reload too.
        if ((clipSize != null) && (++cyclesInClip[index] == clipSize)) {
            cyclesInClip[index] = 0
            nextTime += use.reloadTime
        }
        events.add(nextTime to index)
    }
    return CapacitorStability.Stable(minLevel / capacity)
}
