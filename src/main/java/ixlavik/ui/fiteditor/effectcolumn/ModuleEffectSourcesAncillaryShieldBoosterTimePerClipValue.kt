/*
 * Supplies the module's shield HP boosted per clip, from which the matching formatter reads only
 * the clip time.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesAncillaryShieldBoosterTimePerClipValue {
    @Composable
    operator fun invoke(fit: Fit, module: Module): Module.ValuePerClip<Double>? = module.shieldHpBoostedPerClip
}
