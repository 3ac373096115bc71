package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable

import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/**
 * Returns the decloak targeting delay property of the first fitted module that is among the affected properties.
 */
internal object CommonEffectSourcesTargetingDelayAfterDecloakingProperty :
    @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? {

    /**
     * Every module in fit.modules.all is considered with no type check; only membership of
     * decloakTargetingDelay in the affected set decides.
     */
    @Composable
    override fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        // The first match in the order of fit.modules.all wins, so later modules are never
        // returned; the result is null when no module's property is affected.
        return fit.modules.all.firstNotNullOfOrNull { module ->
            module.decloakTargetingDelay.takeIf { it in affectedProperties }
        }
    }
}
