/*
 * Returns the damage multiplier of the first fitted drone whose multiplier is in the affected set,
 * skipping drones without one, or null if none match.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val DroneDamageMultiplierProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? =
    { fit, affectedProperties ->
        fit.drones.fitted.firstNotNullOfOrNull { it.damageMultiplier?.takeIf(affectedProperties::contains) }
    }
