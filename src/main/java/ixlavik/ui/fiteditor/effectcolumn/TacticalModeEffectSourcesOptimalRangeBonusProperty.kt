/*
 * Returns the mode's nullable maxRangeBonusDiv property unchanged as the optimal range bonus,
 * callable only from composition.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.TacticalMode

internal object TacticalModeEffectSourcesOptimalRangeBonusProperty {
    @Composable
    operator fun invoke(mode: TacticalMode): AttributeProperty<Double>? = mode.maxRangeBonusDiv
}
