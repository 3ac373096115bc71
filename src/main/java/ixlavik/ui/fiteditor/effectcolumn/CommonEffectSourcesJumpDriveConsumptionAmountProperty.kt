/*
 * Returns the ship's jump drive consumption amount property and ignores the affected-properties
 * set entirely.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesJumpDriveConsumptionAmountProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit, _ ->
    fit.ship.jumpDriveConsumptionAmount
}
