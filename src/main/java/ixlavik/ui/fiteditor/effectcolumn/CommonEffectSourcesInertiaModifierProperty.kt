/*
 * Supplies the fit's propulsion inertia modifier as the property whose effect is shown; never
 * null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesInertiaModifierProperty: @Composable (Fit) -> AttributeProperty<*> = { fit ->
    fit.propulsion.inertiaModifier
}
