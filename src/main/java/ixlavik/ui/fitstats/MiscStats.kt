/*
 * Builds a three-column stats table for the fit from signature radius, capacitor stability,
 * capacitor capacity and peak recharge rate, and drone control range. Each value is read from the
 * fit first and then formatted into a Stat. Capacity and peak recharge rate do not get their own
 * cells. They appear as descriptions under the Capacitor stat.
 */
package ixlavik.ui.fitstats

import androidx.compose.runtime.Composable
import eve.data.asCapacitorEnergy
import eve.data.asCapacitorEnergyPerSecond
import eve.data.asDistance
import eve.data.asSignatureRadius
import eve.data.asTime
import eve.data.fractionAsPercentage
import ixlavik.fitting.CapacitorStability
import ixlavik.fitting.Fit
import ixlavik.ui.fiteditor.ValueWithDescription

@Composable
fun MiscStats(fit: Fit) {
  val signatureRadius = fit.ship.signatureRadius.value
  val capacitorStability = fit.capacitor.stability
  val capacitorCapacity = fit.capacitor.capacity.value
  val capacitorPeakRechargeRate = fit.capacitor.peakRechargeRate
  val droneControlRange = fit.drones.controlRange.value

  StatsTable(
    columns = 3,
    Stat(
      label = "Signature",
      value = signatureRadius.asSignatureRadius(true),
    ),
    Stat(
      label = "Capacitor",
      value = capacitorStability.displayText(),
      descriptions = listOf(
        ValueWithDescription(capacitorCapacity.asCapacitorEnergy(), "capacity"),
        ValueWithDescription(capacitorPeakRechargeRate.asCapacitorEnergyPerSecond(), "peak recharge rate")
      )
    ),
    Stat(
      label = "Drone Control",
      value = droneControlRange.asDistance(true)
    ),
  )
}

/**
 * The capacitor headline depends on the stability case. A stable capacitor shows its minimum
 * relative capacity as a percentage, with 0 passed to fractionAsPercentage. An unstable one shows
 * how long it lasts until depleted. Because this when is an expression, it has to cover every
 * case.
 */
private fun CapacitorStability.displayText(): String =
    when (this) {
      is CapacitorStability.Stable -> "Stable at ${minCapacityRelative.fractionAsPercentage(0)}"
      is CapacitorStability.Unstable -> "Lasts ${timeUntilDepleted.asTime()}"
    }
