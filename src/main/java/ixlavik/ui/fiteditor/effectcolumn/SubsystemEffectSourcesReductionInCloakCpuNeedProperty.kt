/*
 * Composable function object returning the subsystem's cloakingCpuNeedBonus attribute property, a
 * Double-valued attribute whose result may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInCloakCpuNeedProperty : @Composable (Subsystem) -> AttributeProperty<Double>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Double>? = subsystem.cloakingCpuNeedBonus

}
