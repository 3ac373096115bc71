/*
 * Composable lambda returning the subsystem's commandBurstRange attribute property for the command
 * burst range bonus; may return null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Subsystem

internal val SubsystemEffectSourcesCommandBurstRangeBonusProperty: @Composable (Subsystem) -> AttributeProperty<Double>? = { subsystem: Subsystem ->
    subsystem.commandBurstRange
}
