/*
 * Returns the mode's nullable microwarpdriveCapacitorBonusDiv property unchanged as the
 * microwarpdrive capacitor need bonus, usable only from composition.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.TacticalMode

internal object TacticalModeEffectSourcesMicrowarpdriveCapacitorNeedBonusProperty {
    @Composable
    operator fun invoke(mode: TacticalMode): AttributeProperty<Double>? = mode.microwarpdriveCapacitorBonusDiv
}
