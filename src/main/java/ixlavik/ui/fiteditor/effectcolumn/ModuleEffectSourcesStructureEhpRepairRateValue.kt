/*
 * Converts a module's raw structure HP repaired per second to EHP with the fit's structure
 * defenses. Without a rate the result is null and toEhp is not called.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

@Composable
internal fun ModuleEffectSourcesStructureEhpRepairRateValue(fit: Fit, module: Module): Double? =
    with(fit.defenses.structure) {
        module.structureHpRepairedPerSecond?.let { toEhp(it) }
    }
