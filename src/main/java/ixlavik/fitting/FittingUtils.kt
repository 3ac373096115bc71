package ixlavik.fitting

import eve.data.ChargeType
import eve.data.DroneType
import eve.data.ModuleType
import kotlin.math.min


/**
 * The number of charges of the type the module holds: its capacity over the charge's volume; null if it can't load
 * the charge.
 */
fun ModuleType.maxLoadedChargeAmount(charge: ChargeType): Int? {
    if (!canLoadCharge(charge)) return null
    // A module with no capacity attribute holds no charges, so it is treated as unable to load the
    // charge.
    val capacity = attributeValues.entries.find { it.key.name == "capacity" }?.value ?: return null
    // The small addition keeps e.g. 0.3 / 0.01 from rounding down to 29
    return (capacity / charge.volume + 1e-9).toInt()
}


/**
 * The expected number of cycles a crystal lasts: each cycle damages it, with the given chance, by the given part of
 * its health.
 */
fun crystalLifeExpectancyCycles(volatilityChance: Double, volatilityDamage: Double): Double =
    1 / (volatilityChance * volatilityDamage)


/**
 * The largest group of drones of the type that fits into the bandwidth, the drone bay capacity and the number of
 * active drones.
 */
fun maxDroneGroupSize(droneType: DroneType, fitBandwidth: Double, fitCapacity: Int, maxActiveDrones: Int): Int {
    // A type using no bandwidth or volume would divide by zero, so that limit falls back to the
    // active drone count. E.g. 125 bandwidth over 25 per drone gives 5.
    val byBandwidth = if (droneType.bandwidthUsed > 0) (fitBandwidth / droneType.bandwidthUsed).toInt() else maxActiveDrones
    val byCapacity = if (droneType.volume > 0) (fitCapacity / droneType.volume).toInt() else maxActiveDrones
    return min(min(byBandwidth, byCapacity), maxActiveDrones)
}


/**
 * Whether at least one drone of the type fits the limits.
 */
fun canDroneTypeBeFitted(droneType: DroneType, fitBandwidth: Double, fitCapacity: Int, maxActiveDrones: Int) =
    maxDroneGroupSize(droneType, fitBandwidth, fitCapacity, maxActiveDrones) > 0
