package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.ModuleType
import ixlavik.IxlavikContext
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/**
 * Returns the first module whose access difficulty bonus is among the affected properties, or null
 * when none is.
 */
internal val CommonEffectSourcesAccessDifficultyBonusProperty: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? = { fit, affectedProperties ->
    fit.modules.all.firstNotNullOfOrNull { module ->
        val eveData = IxlavikContext.eveData
        val type: ModuleType = module.type
        val bonus = module.accessDifficultyBonus
        bonus.takeIf { it in affectedProperties }
    }
}
