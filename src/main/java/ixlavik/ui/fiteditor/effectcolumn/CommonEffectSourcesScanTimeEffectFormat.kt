package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec

/**
 * Formats via asTimeSec; withSign is passed through unchanged.
 */
internal val CommonEffectSourcesScanTimeEffectFormat = { value: Double, withSign: Boolean -> value.asTimeSec(withSign = withSign) }
