/*
 * Formats a shield recharge time through asTimeSec, optionally signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec

internal object CommonEffectSourcesShieldRechargeTimeFormat : Function2<Double, Boolean, String> {
    override fun invoke(value: Double, withSign: Boolean): String = value.asTimeSec(withSign = withSign)
}
