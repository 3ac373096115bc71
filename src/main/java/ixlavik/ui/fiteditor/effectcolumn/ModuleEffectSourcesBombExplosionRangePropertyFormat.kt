/*
 * Formats an explosion range using the default asDistance formatting.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistance

internal object ModuleEffectSourcesBombExplosionRangePropertyFormat {
  operator fun invoke(explosionRange: Double) =
      explosionRange.asDistance()
}
