package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec

/**
 * Formats via asTimeSec; withSign is passed through unchanged as includeSign.
 */
internal val commonEffectSourcesScanTimeEffect2 = { value: Double, withSign: Boolean -> value.asTimeSec(includeSign = withSign) }
