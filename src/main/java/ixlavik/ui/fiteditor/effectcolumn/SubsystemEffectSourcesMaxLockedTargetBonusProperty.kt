/*
 * Composable function object returning the subsystem's Int-valued maxLockedTargetsBonus attribute
 * property, the same Int type the locked-target format takes; nullable.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesMaxLockedTargetBonusProperty : @Composable (Subsystem) -> AttributeProperty<Int>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Int>? = subsystem.maxLockedTargetsBonus

}
