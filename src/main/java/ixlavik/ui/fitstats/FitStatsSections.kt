/*
 * Builds the stat sections of a fit. Each section reads one group of values off the Fit, turns the
 * numbers into strings, and passes them as labelled Stat entries, mostly to a StatsTable with a
 * set column count. Tooltip lines are ValueWithDescription pairs that break a total into its
 * parts: per-layer values, weapon versus drone shares, peak recharge and recharge time. The
 * mobility and misc sections hand the whole fit to other composables.
 */
package ixlavik.ui.fitstats

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import eve.data.DamageType
import eve.data.asDamage
import eve.data.asDistance
import eve.data.asDps
import eve.data.asDroneBandwidth
import eve.data.asDroneCapacity
import eve.data.asHitPoints
import eve.data.asHitpointsPerSecond
import eve.data.asSensorStrength
import eve.data.asTimeSec
import eve.data.fractionAsPercentage
import ixlavik.fitting.Fit
import ixlavik.ui.fiteditor.ValueWithDescription
import kotlin.math.roundToInt

/**
 * Integer resources use usedOfTotal. Drone bandwidth and drone bay build the same "used of total"
 * text inline instead, because each goes through its own formatter. The used amount is formatted
 * with false passed, and the total with the formatter's default.
 */
@Composable
fun fitting(fit: Fit) {
    val resources = fit.fitting
    val drones = fit.drones
    Column {
        FittingResourceStats(fit)
        StatsTable(
            columns = 3,
            Stat("Calibration", resources.calibration.usedOfTotal()),
            Stat("Turrets", resources.turretHardpoints.usedOfTotal()),
            Stat("Launchers", resources.launcherHardpoints.usedOfTotal()),
            Stat(
                label = "Drone Bandwidth",
                value = "${drones.bandwidth.used.asDroneBandwidth(false)} of ${drones.bandwidth.total.asDroneBandwidth()}"
            ),
            Stat(
                label = "Drone Bay",
                value = "${drones.capacity.used.asDroneCapacity(false)} of ${drones.capacity.total.asDroneCapacity()}"
            ),
            Stat("Active Drones", drones.activeCount.usedOfTotal()),
        )
    }
}

/**
 * Renders an integer resource as its used and total counts; for example, used 3 and total 5 give
 * "3 of 5".
 */
private fun Fit.Resource<Int>.usedOfTotal() = "$used of $total"

@Composable
fun defenses(fit: Fit) {
    val defenses = fit.defenses
    val shield = defenses.shield
    // The layers are kept as name-to-layer pairs in shield, armor, structure order. This one list
    // feeds the three per-layer stats, the summed local repair and that stat's per-layer tooltip
    // lines.
    val layers = listOf("Shield" to shield, "Armor" to defenses.armor, "Structure" to defenses.structure)
    // The per-layer stats are spread into the vararg ahead of the totals, so they come first and
    // in layer order. Local Repair sums each layer's repair rate after passing it through that
    // layer's toEhp. Its tooltip lists the raw per-layer rates, described by the lowercased layer
    // names "shield", "armor" and "structure".
    StatsTable(
        columns = 3,
        *layers.map { (name, layer) -> layerStat(name, layer) }.toTypedArray(),
        Stat("Effective HP", defenses.ehp.asHitPoints(asEffectiveHitPoints = true)),
        Stat(
            label = "Local Repair",
            value = layers.sumOf { (_, layer) -> layer.toEhp(layer.hpRepairedPerSecond) }
                .asHitpointsPerSecond(asEffectiveHitPoints = true),
            descriptions = layers.map { (name, layer) ->
                ValueWithDescription(layer.hpRepairedPerSecond.asHitpointsPerSecond(), name.lowercase())
            }
        ),
        Stat(
            label = "Shield Recharge",
            value = shield.toEhp(shield.peakRechargeRate).asHitpointsPerSecond(asEffectiveHitPoints = true),
            descriptions = listOf(
                ValueWithDescription(shield.peakRechargeRate.asHitpointsPerSecond(), "peak passive recharge"),
                ValueWithDescription(shield.rechargeTime.value.asTimeSec(), "recharge time")
            )
        ),
    )
}

/**
 * The layer's hitpoints, with its effective hitpoints and resistances in the tooltip.
 */
private fun layerStat(name: String, layer: Fit.Defense) = Stat(
    label = name,
    value = layer.hp.value.asHitPoints(),
    descriptions = listOf(ValueWithDescription(layer.ehp.asHitPoints(asEffectiveHitPoints = true), "effective")) +
        DamageType.entries.map {
            // A resonance is the fraction that gets through, so the resistance shown is its
            // complement. For example, a resonance of 0.25 gives 1 - 0.25 = 0.75, which is passed
            // to fractionAsPercentage.
            ValueWithDescription((1 - layer.resonances[it].value).fractionAsPercentage(1), "${it.displayName} resistance")
        }
)

@Composable
fun firepower(fit: Fit) {
    val firepower = fit.firepower
    // The weapon figures are not read from the fit. They are the totals minus the drone parts; for
    // example, 500 dps with 120 from drones shows 380 for weapons.
    StatsTable(
        columns = 2,
        Stat(
            label = "Damage per Second",
            value = firepower.dps.asDps(),
            descriptions = listOf(
                ValueWithDescription((firepower.dps - firepower.droneDps).asDps(), "weapons"),
                ValueWithDescription(firepower.droneDps.asDps(), "drones")
            )
        ),
        Stat(
            label = "Volley Damage",
            value = firepower.volleyDamage.asDamage(),
            descriptions = listOf(
                ValueWithDescription((firepower.volleyDamage - firepower.droneVolleyDamage).asDamage(), "weapons"),
                ValueWithDescription(firepower.droneVolleyDamage.asDamage(), "drones")
            )
        ),
    )
}

/**
 * Delegates entirely to MobilityStats.
 */
@Composable
fun mobility(fit: Fit) = MobilityStats(fit)

@Composable
fun targeting(fit: Fit) {
    val targeting = fit.targeting
    val sensors = targeting.sensors
    // Scan resolution is rounded to a whole number and given an "mm" suffix here, without a shared
    // formatter. The sensor label takes the sensor type's string form, and locked targets shows
    // the raw value's toString.
    StatsTable(
        columns = 2,
        Stat("Targeting Range", targeting.targetingRange.value.asDistance()),
        Stat("Scan Resolution", "${targeting.scanResolution.value.roundToInt()} mm"),
        Stat("${sensors.type} Strength", sensors.strength.value.asSensorStrength()),
        Stat("Locked Targets", fit.ship.maxLockedTargets.value.toString()),
    )
}

/**
 * Delegates entirely to MiscStats.
 */
@Composable
fun misc(fit: Fit) = MiscStats(fit)
