/*
 * Implemented as a composable function object that checks each module's type against
 * IxlavikContext.eveData to tell shield boosters from other modules; non-boosters map to null and
 * are passed over.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.typeid.isShieldBoosterInclAncillary
import ixlavik.IxlavikContext
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

internal object CommonEffectSourcesShieldBoostAmountProperty :
    @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? {
    @Composable
    override fun invoke(
        fit: Fit,
        affectedProperties: Set<AttributeProperty<*>>,
    ): AttributeProperty<*>? {
        // The first shield booster (ancillary ones included) whose boost amount is among the affected properties
        val property = fit.modules.all.firstNotNullOfOrNull { module ->
            (if (
                isShieldBoosterInclAncillary(
                    IxlavikContext.eveData,
                    module.type
                ))
                module.shieldHpBoosted else null)
                ?.takeIf { boosted -> boosted in affectedProperties }
        }
        // Null means no booster on the fit has an affected boost amount, for example when none is
        // fitted.
        return property
    }
}
