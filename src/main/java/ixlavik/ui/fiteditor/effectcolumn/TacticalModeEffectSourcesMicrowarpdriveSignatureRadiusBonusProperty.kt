/*
 * Returns the mode's nullable microwarpdriveSignaturePenaltyBonusDiv property unchanged,
 * presenting that penalty-named value as the microwarpdrive signature radius bonus.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.TacticalMode

internal object TacticalModeEffectSourcesMicrowarpdriveSignatureRadiusBonusProperty {
    @Composable
    operator fun invoke(mode: TacticalMode): AttributeProperty<Double>? = mode.microwarpdriveSignaturePenaltyBonusDiv
}
