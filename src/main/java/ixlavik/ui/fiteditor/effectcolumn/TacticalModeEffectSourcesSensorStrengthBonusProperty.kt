/*
 * Chooses, among all of the mode's sensor strength bonus properties, the one whose current value
 * is largest.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.TacticalMode

internal object TacticalModeEffectSourcesSensorStrengthBonusProperty {
    @Composable
    operator fun invoke(mode: TacticalMode): AttributeProperty<Double>? =
        mode.sensorStrengthBonusDiv
            .values
            .maxBy { it?.value ?: 0.0 }
}
