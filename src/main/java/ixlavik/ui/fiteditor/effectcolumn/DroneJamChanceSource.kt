/*
 * Gives the group's 0 to 1 chance to jam the fit's sensors; null without positive ECM strength
 * against them.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

internal object DroneJamChanceSource : @Composable (Fit, DroneGroup) -> Double? {
    @Composable
    override fun invoke(fit: Fit, droneGroup: DroneGroup): Double? =
        jamChance(droneGroup, fit)
}
