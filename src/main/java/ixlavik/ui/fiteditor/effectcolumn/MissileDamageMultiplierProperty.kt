/*
 * Resolves the property through the Fit extension missileDamageMultiplierIfMissileLaunchersFitted,
 * which with(CommonEffectSources) brings into scope; the result may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object MissileDamageMultiplierProperty {
    @Composable
    operator fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        return with(CommonEffectSources) { fit.missileDamageMultiplierIfMissileLaunchersFitted() }
    }
}
