/*
 * Converts the module's armor HP repaired per second into EHP using the fit's armor defenses; null
 * if the module lacks a rate.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object ModuleEffectSourcesArmorEhpRepairRateValue {
    @Composable
    operator fun invoke(fit: Fit, module: Module): Double? = with(fit.defenses.armor) {
        module.armorHpRepairedPerSecond?.let { toEhp(it) }
    }
}
