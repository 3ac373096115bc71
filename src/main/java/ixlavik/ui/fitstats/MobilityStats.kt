/*
 * Shows the fit's maximum velocity and align time in a two-column stats table.
 */
package ixlavik.ui.fitstats

import androidx.compose.runtime.Composable
import eve.data.asAlignTime
import eve.data.asSpeed
import ixlavik.fitting.Fit
import ixlavik.ui.fiteditor.ValueWithDescription

@Composable
fun MobilityStats(fit: Fit) {
      val maxVelocity = fit.propulsion.maxVelocity
      val alignTime = fit.propulsion.alignTime

      StatsTable(
        columns = 2,
        Stat(
          label = "Maximum Velocity",
          value = maxVelocity.asSpeed(true),
          descriptions = listOf(ValueWithDescription(maxVelocity.asSpeed(true, maxSigFigs = Int.MAX_VALUE), "maximum velocity"))
        ),
        Stat(
          label = "Align Time",
          value = alignTime.asAlignTime(true, units = "s"),
        ),
      )
}
