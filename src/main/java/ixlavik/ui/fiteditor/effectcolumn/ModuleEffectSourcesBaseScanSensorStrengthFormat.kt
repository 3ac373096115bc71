/*
 * Formats a base scan sensor strength through the asSensorStrength helper, without options.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

internal object ModuleEffectSourcesBaseScanSensorStrengthFormat {
  operator fun invoke(baseScanSensorStrength: Double) =
      baseScanSensorStrength.asSensorStrength()
}
