/*
 * Returns the first module mining amount property found in the affected set, scanning
 * fit.modules.all in order, or null when none is affected.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object MiningAmountProperty {
    @Composable
    operator fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        return fit.modules.all
            .firstNotNullOfOrNull { module ->
                module.miningAmount.takeIf {
                    affectedProperties.contains(it)
                }
            }
    }
}
