/*
 * Formats the cloak reactivation delay with asTimeSec, passing no withSign flag.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec

internal val SubsystemEffectSourcesCloakReactivationDelayFormat: (Double) -> String? = { value: Double ->
    value.asTimeSec()
}
