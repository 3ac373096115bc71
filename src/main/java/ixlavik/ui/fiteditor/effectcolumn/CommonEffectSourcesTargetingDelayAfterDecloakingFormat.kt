/*
 * Formats the targeting delay after decloaking through asTimeSec, passing explicitSign on as
 * withSign.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec

internal object CommonEffectSourcesTargetingDelayAfterDecloakingFormat : (Double, Boolean) -> String {

    override fun invoke(value: Double, explicitSign: Boolean): String {
        return value.asTimeSec(withSign = explicitSign)
    }
}
