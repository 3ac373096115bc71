/*
 * Supplies the module's missile flight time bonus attribute property, which may be null; the fit
 * argument does not change the result.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object MissileFlightTimeBonusModule {
  @Composable
  operator fun invoke(
    fit: Fit,
    module: Module,
  ): AttributeProperty<Double>? = module.missileFlightTimeBonus
}
