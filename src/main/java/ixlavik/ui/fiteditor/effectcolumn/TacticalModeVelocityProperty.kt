/*
 * Holds a selector that returns the tactical mode's velocityBonusDiv property. It matches the
 * property parameter shape of TacticalModePropertyEffectSource.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.TacticalMode

internal object TacticalModeVelocityProperty {
  val velocityProperty: @Composable (TacticalMode) -> AttributeProperty<Double>? = { mode ->
    mode.velocityBonusDiv
  }
}
