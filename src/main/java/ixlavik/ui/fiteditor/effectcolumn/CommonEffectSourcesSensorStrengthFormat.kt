package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

/**
 * Same formatting as the scan sensor strength effect.
 */
internal val CommonEffectSourcesSensorStrengthFormat = { value: Double, withSign: Boolean -> value.asSensorStrength(withSign = withSign) }
