package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/** Find missile speed from charges with that effect. */
@Composable
private fun getMissileVelocity(
    fit: Fit,
    affectedProperties: Set<AttributeProperty<*>>,
): AttributeProperty<*>? {
    // First loaded charge whose missile velocity is among the affected properties.
    return fit.modules.all.firstNotNullOfOrNull { module ->
        val charge = module.loadedCharge ?: return@firstNotNullOfOrNull null
        // Charges without missile velocity are skipped, not fatal to the search.
        val velocity = charge.missileVelocity ?: return@firstNotNullOfOrNull null
        // The first match in module order wins; otherwise null.
        if (velocity in affectedProperties) velocity else null
    }
}
