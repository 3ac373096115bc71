/*
 * Turns the module's armor repair value into EHP using the fit's armor defenses, then wraps it per
 * clip; null if absent.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesAncillaryRepairedArmorEhpPerClipValue {
    @Composable
    operator fun invoke(fit: Fit, module: Module): Module.ValuePerClip<Double>? = with(fit.defenses.armor) {
        module.armorHpRepairedValue?.let { module.perClip(toEhp(it)) }
    }
}
