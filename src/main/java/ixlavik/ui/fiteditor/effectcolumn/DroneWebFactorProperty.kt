/*
 * Returns the speedFactorBonus of the first fitted drone whose bonus is in affectedProperties, or
 * null when none matches.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object DroneWebFactorProperty {
    @Composable
    operator fun invoke(
        fit: Fit,
        affectedProperties: Set<AttributeProperty<*>>,
    ): AttributeProperty<*>? = CommonEffectSources
        .run {
            // A drone with a null speedFactorBonus is passed over, so the next drone is tried.
            fit.drones.fitted
                .firstNotNullOfOrNull { drone ->
                    drone.speedFactorBonus?.takeIf { affectedProperties.contains(it) }
                }
        }
}
