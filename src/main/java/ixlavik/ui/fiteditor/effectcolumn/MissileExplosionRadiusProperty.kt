/*
 * Finds the first loaded charge's missile explosion radius that appears in the affected set,
 * scanning fit.modules.all in order.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object MissileExplosionRadiusProperty {
    @Composable
    operator fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        return fit.modules.all
            .firstNotNullOfOrNull {
                // Modules without a loaded charge are skipped; no match returns null.
                it.loadedCharge?.missileExplosionRadius?.takeIf { radius -> affectedProperties.contains(radius) }
            }
    }
}
