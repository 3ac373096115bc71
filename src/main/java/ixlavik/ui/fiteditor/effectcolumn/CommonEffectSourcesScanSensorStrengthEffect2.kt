package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

/**
 * Formats via asSensorStrength; withSign is passed through as includeSign.
 */
internal val commonEffectSourcesScanSensorStrengthEffect2 = { value: Double, withSign: Boolean ->
    value.asSensorStrength(includeSign = withSign)
}
