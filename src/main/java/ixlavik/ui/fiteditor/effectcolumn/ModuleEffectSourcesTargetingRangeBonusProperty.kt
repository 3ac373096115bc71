package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

/**
 * Returns the whole property rather than its value, unlike the other sources.
 */
@Composable
internal fun ModuleEffectSourcesTargetingRangeBonusProperty(fit: Fit, module: Module): AttributeProperty<Double>? =
    module.targetingRangeBonus
