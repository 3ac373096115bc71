/*
 * Delegating object whose lambda returns the subsystem's medProjectileTurretFittingReduction
 * attribute property; its result may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInMediumProjectileTurretFittingProperty : @Composable (Subsystem) -> AttributeProperty<Double>? by {
    subsystem -> subsystem.medProjectileTurretFittingReduction
}
