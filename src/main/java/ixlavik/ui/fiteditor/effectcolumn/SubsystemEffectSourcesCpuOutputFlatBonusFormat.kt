/*
 * Formats a CPU output flat bonus as CPU units, always signed.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asCpu

internal val SubsystemEffectSourcesCpuOutputFlatBonusFormat: (Double) -> String? = { value: Double ->
    value.asCpu(withSign = true)
}
