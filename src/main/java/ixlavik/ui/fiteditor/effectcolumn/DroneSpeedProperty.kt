/*
 * Picks which drone speed property an effect column shows: the mwdSpeed of the first fitted drone
 * whose mwdSpeed is among the affected properties, else null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object DroneSpeedProperty {
    @Composable
    operator fun invoke(
        fit: Fit,
        affectedProperties: Set<AttributeProperty<*>>,
    ): AttributeProperty<*>? = CommonEffectSources
        .run {
            // Drones without an mwdSpeed are skipped, and an empty drone list gives null.
            fit.drones.fitted
                .firstNotNullOfOrNull { drone ->
                    drone.mwdSpeed?.takeIf { affectedProperties.contains(it) }
                }
        }
}
