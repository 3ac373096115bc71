package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.SensorType
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

/**
 * A composable that resolves the ECM strength of a [Module] against the given [sensorType].
 *
 * Returns null if the module has no ECM strength property for that sensor type.
 */
internal class EcmStrengthProperty(private val sensorType: SensorType) {

	@Composable
	operator fun invoke(
		fit: Fit,
		module: Module
	): Double? {
		// Gives null when sensorType has no map entry or the entry is null. Returns the raw value,
		// not the property.
		return module.ecmStrength[sensorType]?.value
	}
}
