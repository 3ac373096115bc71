/*
 * Formats the raw per-clip boosted shield HP with asHitPoints' default arguments.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints
import ixlavik.fitting.Module

internal val BoostedShieldHpPerClipFormatter: (Module.ValuePerClip<Double>) -> String? = { valuePerClip ->
    valuePerClip.value.asHitPoints()
}
