/*
 * Formats a cargo capacity bonus as a signed volume string.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asVolume

internal val SubsystemEffectSourcesCargoCapacityBonusFormat: (Double) -> String? = { value: Double ->
    value.asVolume(withSign = true)
}
