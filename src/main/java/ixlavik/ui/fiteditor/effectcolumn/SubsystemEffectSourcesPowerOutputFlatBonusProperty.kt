/*
 * Composable function object returning the subsystem's powerOutputFlatBonus attribute property;
 * its result is nullable and its values are Doubles.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesPowerOutputFlatBonusProperty : @Composable (Subsystem) -> AttributeProperty<Double>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Double>? = subsystem.powerOutputFlatBonus

}
