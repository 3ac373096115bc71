/*
 * Composable lookup that yields the module's drone damage bonus attribute, but only while a fitted
 * drone has a damage multiplier.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal object TriageDroneDamageProperty : @Composable (Fit, Module) -> AttributeProperty<Double?>? {

    @Composable
    override fun invoke(fit: Fit, module: Module): AttributeProperty<Double?>? {
        // The check reads module.fit, not the fit parameter. If no drone qualifies, takeIf gives
        // null, so the result is null too.
        return module.takeIf { _ ->
            module.fit.drones.fitted.any { it.damageMultiplier != null }
        }?.droneDamageBonus
    }
}
