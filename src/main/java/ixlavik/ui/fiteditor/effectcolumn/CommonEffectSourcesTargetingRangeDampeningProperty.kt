package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/**
 * Returns the targeting range bonus property of the first fitted module that is among the affected properties.
 */
internal object CommonEffectSourcesTargetingRangeDampeningProperty :
    @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? {

    /**
     * No module type is checked, so any kind of module carrying an affected targeting range bonus
     * can be returned.
     */
    @Composable
    override fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        // The first match in the order of fit.modules.all wins; null when no fitted module's
        // targeting range bonus is among the affected properties.
        return fit.modules.all.firstNotNullOfOrNull { module ->
            module.targetingRangeBonus.takeIf { it in affectedProperties }
        }
    }
}
