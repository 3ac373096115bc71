/*
 * Composable function object returning the subsystem's powerOutputPercentageBonus attribute
 * property, the percentage counterpart of the flat power output bonus; may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesPowerOutputPctBonusProperty : @Composable (Subsystem) -> AttributeProperty<Double>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Double>? = subsystem.powerOutputPercentageBonus

}
