package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

/**
 * Formats via asSensorStrength; withSign is passed through.
 */
internal val commonEffectSourcesScanSensorStrengthEffect2 = { value: Double, withSign: Boolean ->
    value.asSensorStrength(withSign = withSign)
}
