package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

/**
 * Formats one activation's repair amount as hit points, always passing false.
 */
internal object ModuleEffectSourcesArmorHpRepairedPerActivationFormat {
  // The cell/tooltip distinction is not used by this formatter
  @Suppress("UNUSED_PARAMETER")
  operator fun invoke(value: Double, isCellDisplay: Boolean) =
      value.asHitPoints(false)
}
