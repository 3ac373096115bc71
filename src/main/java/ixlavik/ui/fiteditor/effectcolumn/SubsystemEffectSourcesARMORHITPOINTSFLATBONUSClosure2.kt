package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

/**
 * Always shows a sign.
 */
internal val SubsystemEffectSourcesARMORHITPOINTSFLATBONUSClosure2: (Double) -> String? = { value: Double ->
    value.asHitPoints(withSign = true)
}
