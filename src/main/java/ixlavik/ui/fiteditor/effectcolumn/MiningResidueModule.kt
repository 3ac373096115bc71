/*
 * Supplies the module's mining info as the source for the residue value; the fit argument is not
 * read.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object MiningResidueModule {
  @Composable
  operator fun invoke(
    fit: Fit,
    module: Module,
  ) = module.miningInfo
}
