/*
 * Composable function object returning the subsystem's bonusMassAddition attribute property for
 * the armor plate mass penalty reduction entry; its result is nullable.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInArmorPlateMassPenaltyProperty : @Composable (Subsystem) -> AttributeProperty<Double>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Double>? = subsystem.bonusMassAddition

}
