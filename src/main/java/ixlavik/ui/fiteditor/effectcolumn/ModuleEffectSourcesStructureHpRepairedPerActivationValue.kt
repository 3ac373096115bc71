/*
 * Reads the value of a module's structure HP repaired property. The result is null if the module
 * lacks that property.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

@Composable
internal fun ModuleEffectSourcesStructureHpRepairedPerActivationValue(fit: Fit, module: Module): Double? =
    module.structureHpRepaired?.value
