/*
 * Returns the shieldHpBoosted property of the first fitted remote shield booster, ancillary ones
 * included, whose property is in affectedProperties, or null if none match. Modules are scanned in
 * fit.modules.all order, so when several match only the earliest counts. Modules that are not
 * boosters, and boosters with unaffected properties, are skipped while the scan goes on.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.typeid.isRemoteShieldBoosterInclAncillary
import ixlavik.IxlavikContext
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

@Suppress("unused", "RedundantSuspendModifier")
internal object TriageRemoteShieldBoostAmountProperty {

    @Composable
    operator fun invoke(
        fit: Fit,
        affectedProperties: Set<AttributeProperty<*>>,
    ): AttributeProperty<*>? =
        fit.modules.all
            .firstNotNullOfOrNull { module ->
                // Only remote shield boosters (including ancillary ones) contribute
                val isRemoteShieldBooster = IxlavikContext.eveData.isRemoteShieldBoosterInclAncillary(module.type)
                (if (isRemoteShieldBooster) module.shieldHpBoosted else null)
                    ?.takeIf { affectedProperties.contains(it) }
            }

}
