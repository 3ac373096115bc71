/*
 * Composable function object returning the subsystem's shipBonusRole2 attribute property as the
 * interdiction nullifier duration bonus; its result type is nullable.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesInterdictionNullifierDurationBonusProperty : @Composable (Subsystem) -> AttributeProperty<Double>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Double>? = subsystem.shipBonusRole2

}
