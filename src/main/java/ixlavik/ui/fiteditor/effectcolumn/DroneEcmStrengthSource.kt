/*
 * Looks up a drone group's ECM strength property in its per-sensor-type map; null when there is no
 * entry. Both ECM_STRENGTH and ecmChance read it.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.SensorType
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit

internal object DroneEcmStrengthSource : @Composable (Fit, DroneGroup) -> AttributeProperty<Double>? {
    // The strength is taken for the first sensor type
    @Composable
    override fun invoke(fit: Fit, droneGroup: DroneGroup): AttributeProperty<Double>? =
        droneGroup.ecmStrength[SensorType.entries.first()]
}
