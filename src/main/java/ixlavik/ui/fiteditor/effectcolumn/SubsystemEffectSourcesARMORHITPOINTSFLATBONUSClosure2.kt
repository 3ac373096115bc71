package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

/**
 * Always shows a sign but passes allowSigns false, unlike the other formatters here.
 */
internal val SubsystemEffectSourcesARMORHITPOINTSFLATBONUSClosure2: (Double) -> String? = { value: Double ->
    value.asHitPoints(allowSigns = false, alwaysShowSign = true)
}
