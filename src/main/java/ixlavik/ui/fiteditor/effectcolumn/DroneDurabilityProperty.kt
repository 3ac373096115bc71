/*
 * Returns the shield HP property of the first fitted drone whose shield HP is in the affected set,
 * skipping drones without one, or null if none match.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val DroneDurabilityProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? =
    { fit, affectedProperties ->
        fit.drones.fitted.firstNotNullOfOrNull { it.shieldHp?.takeIf(affectedProperties::contains) }
    }
