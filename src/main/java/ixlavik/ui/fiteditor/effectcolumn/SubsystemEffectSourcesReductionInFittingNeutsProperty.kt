/*
 * Delegates the composable function type to a lambda that reads the subsystem's
 * energyNeutFittingReduction attribute property.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInFittingNeutsProperty : @Composable (Subsystem) -> AttributeProperty<Double>? by {
    subsystem -> subsystem.energyNeutFittingReduction
}
