/*
 * Returns the mode's nullable signatureRadiusBonusDiv property unchanged as the signature radius
 * bonus, callable only from composition.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.TacticalMode

internal object TacticalModeEffectSourcesSignatureRadiusBonusProperty {
    @Composable
    operator fun invoke(mode: TacticalMode): AttributeProperty<Double>? = mode.signatureRadiusBonusDiv
}
