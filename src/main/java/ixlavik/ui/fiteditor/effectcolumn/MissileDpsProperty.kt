/*
 * Returns the character's missile damage multiplier for this column, regardless of which
 * properties the effect affects.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object MissileDpsProperty {
    @Composable
    operator fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        return fit.character.missileDamageMultiplier
    }
}
