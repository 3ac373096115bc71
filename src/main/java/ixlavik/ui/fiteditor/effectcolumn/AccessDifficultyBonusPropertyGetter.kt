/*
 * Composable getter that ignores the fit and returns the module's access difficulty bonus
 * property, which may be null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

internal val AccessDifficultyBonusPropertyGetter: @Composable (Fit, Module) -> AttributeProperty<Double>? =
    { _, module ->
        module.accessDifficultyBonus
    }
