/*
 * Formats a repair amount as hit-points text through asHitPoints, with a sign when withSign is
 * true.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

private object TriageRemoteArmorRepairAmountFormat : (Double, Boolean) -> String {

    override fun invoke(value: Double, withSign: Boolean): String {
        return value.asHitPoints(withSign = withSign)
    }
}
