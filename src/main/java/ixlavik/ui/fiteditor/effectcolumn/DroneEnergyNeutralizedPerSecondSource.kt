/*
 * Gives a drone group's neutralized energy per second as a plain number, so DroneProperties wraps
 * it without fromProperty.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

internal object DroneEnergyNeutralizedPerSecondSource : @Composable (Fit, DroneGroup) -> Double? {
    @Composable
    override fun invoke(fit: Fit, droneGroup: DroneGroup): Double? =
        droneGroup.energyNeutralizedPerSecond
}
