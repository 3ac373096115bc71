/*
 * Delegating object whose lambda returns the subsystem's medMissileFittingReduction attribute
 * property; its result may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInMediumLauncherFittingProperty : @Composable (Subsystem) -> AttributeProperty<Double>? by {
    subsystem -> subsystem.medMissileFittingReduction
}
