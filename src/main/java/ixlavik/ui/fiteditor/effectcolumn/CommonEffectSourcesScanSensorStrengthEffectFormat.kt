package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

/**
 * Formats via asSensorStrength; withSign is passed through.
 */
internal val CommonEffectSourcesScanSensorStrengthEffectFormat = { value: Double, withSign: Boolean ->
    value.asSensorStrength(withSign = withSign)
}
