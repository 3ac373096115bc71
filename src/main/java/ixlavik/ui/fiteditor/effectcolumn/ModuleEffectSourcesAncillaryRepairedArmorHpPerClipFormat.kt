/*
 * Renders a per-clip value as hit points using asHitPoints with its default arguments.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asHitPoints
import ixlavik.fitting.Module

internal object ModuleEffectSourcesAncillaryRepairedArmorHpPerClipFormat {
    operator fun invoke(value: Module.ValuePerClip<Double>): String = value.value.asHitPoints()
}
