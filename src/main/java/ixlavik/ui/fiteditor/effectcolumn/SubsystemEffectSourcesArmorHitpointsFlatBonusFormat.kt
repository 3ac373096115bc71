package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints

/**
 * Always shows a sign.
 */
internal val SubsystemEffectSourcesArmorHitpointsFlatBonusFormat: (Double) -> String? = { value: Double ->
    value.asHitPoints(withSign = true)
}
