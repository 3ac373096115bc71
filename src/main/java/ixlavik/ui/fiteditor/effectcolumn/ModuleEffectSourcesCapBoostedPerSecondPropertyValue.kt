/*
 * Composable read of the module's capacitorBoostedPerSecond property; the fit argument is ignored,
 * hence the unused-parameter suppression.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesCapBoostedPerSecondPropertyValue {
  @Composable
  @Suppress("UNUSED_PARAMETER")
  operator fun invoke(fit: Fit, module: Module) =
      module.capacitorBoostedPerSecond
}
