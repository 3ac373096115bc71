/*
 * Supplies the ship's max locked targets as the property whose effect is shown.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesMaxLockedTargetsProperty: @Composable (Fit) -> AttributeProperty<*> = { fit ->
    fit.ship.maxLockedTargets
}
