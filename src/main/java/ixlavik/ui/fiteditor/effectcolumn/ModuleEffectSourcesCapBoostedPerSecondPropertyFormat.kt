/*
 * Formats capacitor boosted per second through asCapacitorEnergyPerSecond, with no cell-display
 * flag.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asCapacitorEnergyPerSecond

internal object ModuleEffectSourcesCapBoostedPerSecondPropertyFormat {
  operator fun invoke(capBoostedPerSecond: Double) =
      capBoostedPerSecond.asCapacitorEnergyPerSecond()
}
