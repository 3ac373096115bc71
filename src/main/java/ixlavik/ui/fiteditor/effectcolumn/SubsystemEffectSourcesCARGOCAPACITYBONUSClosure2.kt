package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asVolume

/**
 * Formats the cargo bonus as a signed volume.
 */
internal val SubsystemEffectSourcesCARGOCAPACITYBONUSClosure2: (Double) -> String? = { value: Double ->
    value.asVolume(withSign = true)
}
