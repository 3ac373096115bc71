package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

/**
 * Same formatting as the scan sensor strength effect.
 */
internal val commonEffectSourcesSensorStrength2 = { value: Double, withSign: Boolean -> value.asSensorStrength(withSign = withSign) }
