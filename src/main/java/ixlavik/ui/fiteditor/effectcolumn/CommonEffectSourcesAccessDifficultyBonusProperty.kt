package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/**
 * Returns the access difficulty bonus of the first module whose bonus is among the affected
 * properties, or null when none is.
 */
internal val CommonEffectSourcesAccessDifficultyBonusProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit, affectedProperties ->
    fit.modules.all.firstNotNullOfOrNull { module ->
        val bonus = module.accessDifficultyBonus
        // Modules whose bonus is not affected give null and are skipped. The scan stops at the
        // first match.
        bonus.takeIf { it in affectedProperties }
    }
}
