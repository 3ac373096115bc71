/*
 * Composable read of the module's armorHpRepairedValue property; the fit parameter is accepted but
 * never read, hence the suppression.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesArmorHpRepairedPerActivationValue {
  @Composable
  @Suppress("UNUSED_PARAMETER")
  operator fun invoke(fit: Fit, module: Module) =
      module.armorHpRepairedValue
}
