/*
 * Composable lambda returning the subsystem's cpuOutputFlatBonus attribute property; its result
 * type is nullable.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal val SubsystemEffectSourcesCpuOutputFlatBonusProperty: @Composable (Subsystem) -> AttributeProperty<Double>? =
    { subsystem: Subsystem -> subsystem.cpuOutputFlatBonus }
