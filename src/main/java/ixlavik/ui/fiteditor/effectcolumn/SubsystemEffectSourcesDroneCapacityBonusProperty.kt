/*
 * Composable function object returning the subsystem's Int-typed droneCapacityBonus attribute
 * property or null; invoke carries @Composable to match the declared function type.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesDroneCapacityBonusProperty : @Composable (Subsystem) -> AttributeProperty<Int>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Int>? = subsystem.droneCapacityBonus

}
