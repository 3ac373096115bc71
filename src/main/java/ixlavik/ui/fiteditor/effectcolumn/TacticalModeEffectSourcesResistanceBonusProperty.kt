/*
 * Reports resistance using only the DamageType.EM entry of the mode's resonanceBonusDiv; entries
 * for other damage types are never read.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.DamageType
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.TacticalMode

internal object TacticalModeEffectSourcesResistanceBonusProperty {
    @Composable
    operator fun invoke(mode: TacticalMode): AttributeProperty<Double>? = mode.resonanceBonusDiv[DamageType.EM]
}
