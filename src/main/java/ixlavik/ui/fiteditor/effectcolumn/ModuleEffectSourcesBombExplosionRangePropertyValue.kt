/*
 * Composable accessor reading the charge's explosionRange property; unlike the module readers it
 * takes no fit.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Charge

internal object ModuleEffectSourcesBombExplosionRangePropertyValue {
  @Composable
  operator fun invoke(charge: Charge) =
      charge.explosionRange
}
