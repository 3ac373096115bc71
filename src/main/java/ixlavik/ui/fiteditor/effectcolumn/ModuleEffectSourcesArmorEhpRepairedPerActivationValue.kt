/*
 * Converts the module's armor repair value into EHP using the fit's armor defenses; null when the
 * module has no repair value.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesArmorEhpRepairedPerActivationValue {
    @Composable
    operator fun invoke(fit: Fit, module: Module): Double? = with(fit.defenses.armor) {
        module.armorHpRepairedValue?.let { toEhp(it) }
    }
}
