package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Module

// The first speed factor bonus property of a fitted module that is affected
internal val propmodSpeedFactorBonus: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? =
    { fit, affectedProperties ->
        with(CommonEffectSources) {
            // Scans fitted modules rather than charges, via CommonEffectSources; null means no
            // matching module property.
            fit.anyAffectedModuleProperty(affectedProperties, Module::speedFactorBonus)
        }
    }
