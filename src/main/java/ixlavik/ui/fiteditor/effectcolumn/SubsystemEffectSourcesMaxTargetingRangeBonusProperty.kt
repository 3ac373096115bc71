/*
 * Composable function object returning the subsystem's Double-valued maxTargetRangeBonus attribute
 * property; its declared result type allows null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesMaxTargetingRangeBonusProperty : @Composable (Subsystem) -> AttributeProperty<Double>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Double>? = subsystem.maxTargetRangeBonus

}
