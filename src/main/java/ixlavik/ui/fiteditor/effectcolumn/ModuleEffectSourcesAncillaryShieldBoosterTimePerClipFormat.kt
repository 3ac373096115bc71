/*
 * Shows the clip duration of a per-clip result, converting its millisecond time with asTimeSec.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec
import ixlavik.fitting.Module

internal object ModuleEffectSourcesAncillaryShieldBoosterTimePerClipFormat {
    operator fun invoke(value: Module.ValuePerClip<Double>): String = value.clipTimeMillis.asTimeSec()
}
