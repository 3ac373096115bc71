/*
 * Object implementing the composable function type by delegating to a lambda that reads the
 * subsystem's commandBurstFittingReduction.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInCommandBurstFittingProperty : @Composable (Subsystem) -> AttributeProperty<Double>? by {
    subsystem -> subsystem.commandBurstFittingReduction
}
