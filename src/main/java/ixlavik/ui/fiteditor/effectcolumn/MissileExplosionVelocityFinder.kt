package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/** Find missile explosion velocity from charges with that effect. */
@Composable
private fun getExplosionVelocity(
    fit: Fit,
    affectedProperties: Set<AttributeProperty<*>>,
): AttributeProperty<*>? {
    // First loaded charge whose explosion velocity is among the affected properties.
    return fit.modules.all.firstNotNullOfOrNull { module ->
        val charge = module.loadedCharge ?: return@firstNotNullOfOrNull null
        // A charge without explosion velocity just skips to the next module.
        val explosionVelocity = charge.missileExplosionVelocity ?: return@firstNotNullOfOrNull null
        // Null keeps scanning; if no module matches, the result is null.
        if (explosionVelocity in affectedProperties) explosionVelocity else null
    }
}
