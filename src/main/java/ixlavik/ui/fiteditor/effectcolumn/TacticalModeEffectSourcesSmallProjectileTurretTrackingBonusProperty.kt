/*
 * Returns the mode's nullable trackingBonusDiv property unchanged as the small projectile turret
 * tracking bonus, callable from composition.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.TacticalMode

internal object TacticalModeEffectSourcesSmallProjectileTurretTrackingBonusProperty {
    @Composable
    operator fun invoke(mode: TacticalMode): AttributeProperty<Double>? = mode.trackingBonusDiv
}
