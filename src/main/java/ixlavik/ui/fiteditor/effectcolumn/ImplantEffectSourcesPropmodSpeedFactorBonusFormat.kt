/*
 * Formats a propulsion module speed factor bonus with asSpeed, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asSpeed

internal val ImplantEffectSourcesPropmodSpeedFactorBonusFormat: (Double, Boolean) -> String = { value: Double, withSign: Boolean ->
    value.asSpeed(withSign = withSign)
}
