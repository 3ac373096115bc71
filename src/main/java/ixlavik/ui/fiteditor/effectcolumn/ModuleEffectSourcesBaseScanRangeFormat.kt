/*
 * Formats a base scan range value through the asDistanceAu helper.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistanceAu

internal object ModuleEffectSourcesBaseScanRangeFormat {
  operator fun invoke(baseScanRange: Double) =
      baseScanRange.asDistanceAu()
}
