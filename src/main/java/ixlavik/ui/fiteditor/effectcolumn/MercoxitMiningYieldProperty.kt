/*
 * Picks the charge yield multiplier property to show, scanning modules in fit.modules.all order.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object MercoxitMiningYieldProperty {
    @Composable
    operator fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        // First loaded charge whose yield multiplier is among the affected properties
        return fit.modules.all
            .firstNotNullOfOrNull { module ->
                module.loadedCharge?.specializationAsteroidYieldMultiplier?.takeIf {
                    // Empty slots, charges lacking a multiplier, and multipliers outside the set
                    // are all skipped; no match gives null.
                    affectedProperties.contains(it)
                }
            }
    }
}
