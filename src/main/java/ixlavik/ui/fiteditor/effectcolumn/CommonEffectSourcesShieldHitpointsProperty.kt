/*
 * Supplies the fit's shield hit points as the property whose effect is shown, via a composable
 * function object.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object CommonEffectSourcesShieldHitpointsProperty : @Composable (Fit) -> AttributeProperty<*> {
    @Composable
    override fun invoke(fit: Fit): AttributeProperty<*> {
        return fit.defenses.shield.hp
    }
}
