package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDamage

/**
 * Formats via asDamage; withSign is passed through unchanged.
 */
internal val CommonEffectSourcesSentryDamageFormat = { value: Double, withSign: Boolean -> value.asDamage(withSign = withSign) }
