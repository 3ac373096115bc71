/*
 * Reads the module's armor HP repaired per clip directly without using the fit; null passes
 * through unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesAncillaryRepairedArmorHpPerClipValue {
    @Composable
    operator fun invoke(fit: Fit, module: Module): Module.ValuePerClip<Double>? = module.armorHpRepairedPerClip
}
