/*
 * Gives a drone group's total DPS, ignoring the fit; null leaves the cell empty.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

internal object DroneDpsSource : @Composable (Fit, DroneGroup) -> Double? {
    @Composable
    override fun invoke(fit: Fit, droneGroup: DroneGroup): Double? = droneGroup.totalDps
}
