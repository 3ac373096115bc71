/*
 * Reads a module's raw structure HP repaired per second. The fit is not used, and a null rate is
 * returned as is.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

@Composable
internal fun ModuleEffectSourcesStructureHpRepairRateValue(fit: Fit, module: Module): Double? =
    module.structureHpRepairedPerSecond
