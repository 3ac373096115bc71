/*
 * Supplies the fit's propulsion base max velocity as the attribute property to show, whatever else
 * the fit holds.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object MaxVelocityProperty {
    @Composable
    operator fun invoke(fit: Fit): AttributeProperty<*> {
        return fit.propulsion.baseMaxVelocity
    }
}
