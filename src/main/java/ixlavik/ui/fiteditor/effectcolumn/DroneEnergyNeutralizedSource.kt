/*
 * Gives the per-drone, per-cycle neutralized energy as a property; DroneProperties reads its value
 * through fromProperty, and null shows nothing.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

internal object DroneEnergyNeutralizedSource : @Composable  (Fit, DroneGroup) -> AttributeProperty<Double>? {
    @Composable
    override fun invoke(fit: Fit, droneGroup: DroneGroup): AttributeProperty<Double>? =
        droneGroup.energyNeutralized
}
