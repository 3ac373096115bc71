/*
 * Delegating object whose lambda returns the subsystem's shipBonusRole1 attribute, the same
 * attribute that the reactivation delay getter reads.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInInterdictionNullifierMaxTargetingRangePenaltyProperty : @Composable (Subsystem) -> AttributeProperty<Double>? by {
    subsystem -> subsystem.shipBonusRole1
}
