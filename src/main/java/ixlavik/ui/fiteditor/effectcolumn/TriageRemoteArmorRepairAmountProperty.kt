/*
 * Composable lookup that hands the affected-property set and a per-module selector to
 * anyAffectedModuleProperty. The selector maps remote armor repairers, ancillary ones included, to
 * their uncharged armor repair amount, and maps every other module to null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.typeid.isRemoteArmorRepairerInclAncillary
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

private object TriageRemoteArmorRepairAmountProperty : @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? {

    @Composable
    override fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        // with makes CommonEffectSources the receiver, so anyAffectedModuleProperty can be called
        // on fit.
        return with(CommonEffectSources) {
            fit.anyAffectedModuleProperty(affectedProperties) { module ->
                if (module.type.isRemoteArmorRepairerInclAncillary())
                    module.unchargedArmorHpRepaired
                else
                    null
            }
        }
    }
}
