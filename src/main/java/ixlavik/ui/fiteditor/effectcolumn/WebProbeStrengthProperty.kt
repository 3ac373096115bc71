/*
 * Gives the web probe strength column a charge's stasisWebificationStrength property, or null when
 * the charge lacks it.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Charge

internal object WebProbeStrengthProperty {

	@Composable
	operator fun invoke(
		charge: Charge
	): AttributeProperty<Double>? =
		charge.stasisWebificationStrength
}
