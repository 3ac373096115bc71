/*
 * Formats the per-clip duration held in clipTimeMillis with asTimeSec for display.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asTimeSec
import ixlavik.fitting.Module

internal val ArmorRepairerTimePerClipFormatter: (Module.ValuePerClip<Double>) -> String? = { valuePerClip ->
    valuePerClip.clipTimeMillis.asTimeSec()
}
