package ixlavik.fitting

import kotlin.math.ln
import kotlin.math.min


/**
 * How the ship moves.
 */
class Propulsion internal constructor(private val fit: Fit) {

    /**
     * The ship's velocity attribute, in m/s, with the effects of everything on it, active propulsion modules included.
     */
    val baseMaxVelocity: AttributeProperty<Double> get() = fit.ship.property("maxVelocity")

    /**
     * The velocity the ship can't exceed, in m/s.
     */
    val speedLimit: AttributeProperty<Double> get() = fit.ship.property("speedLimit")

    /**
     * In m/s.
     */
    val maxVelocity: Double get() = min(baseMaxVelocity.value, speedLimit.value)

    /**
     * In kg.
     */
    val mass: AttributeProperty<Double> get() = fit.ship.property("mass")

    /**
     * This is the agility attribute. Reaching 75% leaves a quarter of the speed gap, hence ln 4.
     * E.g. 1000000 kg and 3.0 align in about 4.16 s.
     */
    val inertiaModifier: AttributeProperty<Double> get() = fit.ship.property("agility")

    /**
     * The time to reach 75% of the maximum velocity from standing still, which a ship needs to enter warp, in s.
     */
    val alignTime: Double get() = ln(4.0) * mass.value * inertiaModifier.value / 1_000_000

}
