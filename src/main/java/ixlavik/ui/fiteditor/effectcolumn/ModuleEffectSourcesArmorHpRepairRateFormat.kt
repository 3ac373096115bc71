/*
 * Formats an armor repair rate as hitpoints per second, passing the cell-display flag through
 * unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitpointsPerSecond

internal object ModuleEffectSourcesArmorHpRepairRateFormat {
  operator fun invoke(value: Double, isCellDisplay: Boolean) =
      value.asHitpointsPerSecond(
          false,
          isCellDisplay = isCellDisplay
      )
}
