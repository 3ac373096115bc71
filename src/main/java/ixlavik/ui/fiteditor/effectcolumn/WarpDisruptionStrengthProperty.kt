/*
 * Supplies the effect column with a module's warp disruption strength as a nullable attribute
 * property.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object WarpDisruptionStrengthProperty {

	@Composable
	operator fun invoke(
		fit: Fit,
		module: Module
	): AttributeProperty<Int>? =
		module.warpDisruptionStrength
}
