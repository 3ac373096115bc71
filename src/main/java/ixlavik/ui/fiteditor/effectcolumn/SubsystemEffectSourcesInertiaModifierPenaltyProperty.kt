/*
 * Composable function object returning the subsystem's agilityBonusAdd attribute property for the
 * inertia modifier penalty entry; may yield null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesInertiaModifierPenaltyProperty : @Composable (Subsystem) -> AttributeProperty<Double>? {

  @Composable
  override fun invoke(subsystem: Subsystem): AttributeProperty<Double>? = subsystem.agilityBonusAdd

}
