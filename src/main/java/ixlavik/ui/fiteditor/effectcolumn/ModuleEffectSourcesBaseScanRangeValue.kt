/*
 * Composable accessor that returns the charge's baseScanRange property, needing no fit or module.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Charge

internal object ModuleEffectSourcesBaseScanRangeValue {
  @Composable
  operator fun invoke(charge: Charge) =
      charge.baseScanRange
}
