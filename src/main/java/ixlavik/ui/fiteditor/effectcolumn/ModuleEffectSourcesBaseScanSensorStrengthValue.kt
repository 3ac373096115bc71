/*
 * Composable accessor that reads baseScanSensorStrength straight from the given charge, with no
 * fit.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Charge

internal object ModuleEffectSourcesBaseScanSensorStrengthValue {
  @Composable
  operator fun invoke(charge: Charge) =
      charge.baseScanSensorStrength
}
