/*
 * Always returns the fit's energy warfare resistance, with no check against affected properties.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object EnergyWarfareResistanceProperty {
    @Composable
    operator fun invoke(
        fit: Fit,
    ): AttributeProperty<*> = fit.electronicWarfare.energyWarfareResistance
}
