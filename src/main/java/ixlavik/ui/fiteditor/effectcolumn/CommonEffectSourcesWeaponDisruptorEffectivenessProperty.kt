/*
 * Finds the first fitted module whose selected weapon-related bonus is among the affected
 * properties; null when none is.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal val CommonEffectSourcesWeaponDisruptorEffectivenessProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit, affectedProperties ->
    fit.modules.all.firstNotNullOfOrNull { module ->
        // The first weapon-related bonus the module has, if it is among the affected properties
        val bonus = module.optimalRangeBonus
            ?: module.falloffBonus
            ?: module.trackingSpeedBonus
            ?: module.missileVelocityBonus
            ?: module.missileFlightTimeBonus
            ?: module.explosionVelocityBonus
            ?: module.explosionRadiusBonus
        // Only the first non-null bonus in the chain is tested: a module with both optimal range
        // and falloff bonuses is matched on its optimal range bonus alone.
        bonus.takeIf { it in affectedProperties }
    }
}
