/*
 * Formats a drone bandwidth bonus with asDroneBandwidth, always signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDroneBandwidth

internal val SubsystemEffectSourcesDroneBandwidthBonusFormat: (Double) -> String? = { value: Double ->
    value.asDroneBandwidth(withSign = true)
}
