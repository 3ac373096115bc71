/*
 * Supplies the module's shield HP boosted per clip; the matching formatter reads only its
 * activation count.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesAncillaryShieldBoosterActivationsPerClipValue {
    @Composable
    operator fun invoke(fit: Fit, module: Module): Module.ValuePerClip<Double>? = module.shieldHpBoostedPerClip
}
