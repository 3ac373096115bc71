/*
 * Finds the ECM strength property to show: across all modules in order, the first one whose first
 * available sensor-type strength is among the affected properties.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.SensorType
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object EcmEffectivenessProperty {
    @Composable
    operator fun invoke(
        fit: Fit,
        affectedProperties: Set<AttributeProperty<*>>
    ): AttributeProperty<*>? = CommonEffectSources
        .run {
            // Only the first sensor type with a strength is checked, in SensorType.entries order;
            // if it isn't affected, the module is skipped.
            fit.modules.all
                .firstNotNullOfOrNull { module ->
                    // The first sensor type for which the module has an ECM strength
                    SensorType.entries
                        .firstNotNullOfOrNull { module.ecmStrength[it] }
                        ?.takeIf { affectedProperties.contains(it) }
                }
        }
}
