/*
 * Composable lambda returning the subsystem's cpuOutputPercentageBonus, the percentage counterpart
 * of the flat CPU output getter.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal val SubsystemEffectSourcesCpuOutputPctBonusProperty: @Composable (Subsystem) -> AttributeProperty<Double>? = { subsystem: Subsystem ->
    subsystem.cpuOutputPercentageBonus
}
