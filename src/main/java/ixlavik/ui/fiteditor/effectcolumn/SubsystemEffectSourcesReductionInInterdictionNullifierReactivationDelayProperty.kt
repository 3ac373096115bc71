/*
 * Delegating object that reads shipBonusRole1, so it reports the same attribute as the targeting
 * range penalty getter.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal object SubsystemEffectSourcesReductionInInterdictionNullifierReactivationDelayProperty : @Composable (Subsystem) -> AttributeProperty<Double>? by {
    subsystem -> subsystem.shipBonusRole1
}
