/*
 * Reads the module's damage per second; the fit is unused and null passes through.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

@Composable
internal fun ModuleEffectSourcesTotalDpsValue(fit: Fit, module: Module): Double? = module.dps
