/*
 * Gives a drone group's activation duration as a property; DroneProperties.DURATION unwraps its
 * value through fromProperty, and null shows nothing.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

internal object DroneDurationSource : @Composable (Fit, DroneGroup) -> AttributeProperty<Double>? {
    @Composable
    override fun invoke(fit: Fit, droneGroup: DroneGroup): AttributeProperty<Double>? =
        droneGroup.activationDuration
}
