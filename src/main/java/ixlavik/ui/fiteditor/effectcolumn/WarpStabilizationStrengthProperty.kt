/*
 * Supplies warp stabilization strength from the same warpDisruptionStrength property that
 * WarpDisruptionStrengthProperty returns; WarpStabilizationStrengthFormat shows it negated.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object WarpStabilizationStrengthProperty {

	@Composable
	operator fun invoke(
		fit: Fit,
		module: Module
	): AttributeProperty<Int>? =
		module.warpDisruptionStrength
}
