/*
 * Formats the per-clip value as hit points, passing true to asHitPoints.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints
import ixlavik.fitting.Module

internal val BoostedShieldEhpPerClipFormatter: (Module.ValuePerClip<Double>) -> String? = { valuePerClip ->
    valuePerClip.value.asHitPoints(true)
}
