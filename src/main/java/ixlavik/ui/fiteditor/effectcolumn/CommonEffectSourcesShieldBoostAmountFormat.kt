/*
 * Formats a shield boost amount as hit points, optionally signed, through a singleton function
 * object.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

internal object CommonEffectSourcesShieldBoostAmountFormat : Function2<Double, Boolean, String> {
    override fun invoke(value: Double, withSign: Boolean): String = value.asHitPoints(withSign = withSign)
}
