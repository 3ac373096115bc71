/*
 * Composable lambda returning the subsystem's capacitorCapacityFlatBonus attribute property; its
 * declared result type allows null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal val SubsystemEffectSourcesCapacitorCapacityFlatBonusProperty: @Composable (Subsystem) -> AttributeProperty<Double>? = { subsystem: Subsystem ->
    subsystem.capacitorCapacityFlatBonus
}
