/*
 * Finds the power-need property of the first module in the fit whose power need is among the
 * affected properties.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

object PowerNeedLookup {
    @Composable
    operator fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        val allModules = fit.modules.all

        // Modules are checked in the order of fit.modules.all; yields null if none match or there
        // are no modules.
        return allModules.firstNotNullOfOrNull { fitModule ->
            fitModule.powerNeed.takeIf { it in affectedProperties }
        }
    }
}
