/*
 * Supplies the module's mining info; the fit argument does not affect the result.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object MiningInfoModule {
  @Composable
  operator fun invoke(
    fit: Fit,
    module: Module,
  ) = module.miningInfo
}
