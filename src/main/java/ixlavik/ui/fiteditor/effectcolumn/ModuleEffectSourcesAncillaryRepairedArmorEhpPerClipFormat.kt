/*
 * Renders a per-clip value as hit points with asHitPoints(true), unlike the plain HP-per-clip
 * formatter.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints
import ixlavik.fitting.Module

internal object ModuleEffectSourcesAncillaryRepairedArmorEhpPerClipFormat {
    operator fun invoke(value: Module.ValuePerClip<Double>): String = value.value.asHitPoints(true)
}
