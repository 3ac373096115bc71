package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistance

/**
 * Formats explosion range with asDistance, while base scan range uses asDistanceAu.
 */
private object ModuleEffectSourcesBombExplosionRangePropertyFormat {
  operator fun invoke(explosionRange: Double) =
      explosionRange.asDistance()
}
