/*
 * Reads the module's volley damage. The fit is unused and a null value is returned unchanged.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

@Composable
internal fun ModuleEffectSourcesTotalVolleyDamageValue(fit: Fit, module: Module): Double? = module.volleyDamage
