package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSensorStrength

/**
 * Same formatting as the scan sensor strength effect; withSign becomes includeSign.
 */
internal val commonEffectSourcesSensorStrength2 = { value: Double, withSign: Boolean -> value.asSensorStrength(includeSign = withSign) }
