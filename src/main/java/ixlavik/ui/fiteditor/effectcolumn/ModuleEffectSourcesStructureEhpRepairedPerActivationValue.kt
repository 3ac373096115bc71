/*
 * Converts the value of a module's structure HP repaired property to EHP with the fit's structure
 * defenses. The result is null when the property or its value is null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

@Composable
internal fun ModuleEffectSourcesStructureEhpRepairedPerActivationValue(fit: Fit, module: Module): Double? =
    with(fit.defenses.structure) {
        module.structureHpRepaired?.value?.let { toEhp(it) }
    }
