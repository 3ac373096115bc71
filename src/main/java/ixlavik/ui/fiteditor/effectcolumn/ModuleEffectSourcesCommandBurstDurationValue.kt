/*
 * Composable read of the module's buffDuration; the fit is never consulted, so only the module
 * matters.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesCommandBurstDurationValue {
  @Composable
  @Suppress("UNUSED_PARAMETER")
  operator fun invoke(fit: Fit, module: Module) =
      module.buffDuration
}
