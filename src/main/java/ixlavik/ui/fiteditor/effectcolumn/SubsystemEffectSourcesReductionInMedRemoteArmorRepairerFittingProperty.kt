/*
 * Delegating object whose lambda returns the subsystem's medRarFittingReduction attribute
 * property; its result type is nullable.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInMedRemoteArmorRepairerFittingProperty : @Composable (Subsystem) -> AttributeProperty<Double>? by {
    subsystem -> subsystem.medRarFittingReduction
}
