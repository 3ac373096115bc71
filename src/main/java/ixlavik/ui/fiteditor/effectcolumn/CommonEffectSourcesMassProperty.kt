/*
 * Supplies the fit's propulsion mass as the property whose effect is shown.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesMassProperty: @Composable (Fit) -> AttributeProperty<*> = { fit ->
    fit.propulsion.mass
}
