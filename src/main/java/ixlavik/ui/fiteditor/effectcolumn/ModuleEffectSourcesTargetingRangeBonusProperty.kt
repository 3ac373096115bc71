package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

/**
 * Returns the module's targeting range bonus property; the fit is not used.
 */
@Composable
internal fun ModuleEffectSourcesTargetingRangeBonusProperty(fit: Fit, module: Module): AttributeProperty<Double>? =
    module.targetingRangeBonus
