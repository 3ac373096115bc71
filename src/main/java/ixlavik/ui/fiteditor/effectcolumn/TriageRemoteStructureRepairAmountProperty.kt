/*
 * Returns the structureHpRepaired property of the first remote structure repairer in
 * fit.modules.all whose property is in affectedProperties, or null when none qualifies. Modules
 * that are not repairers, and repairers with unaffected properties, are skipped, so later modules
 * are still checked.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.typeid.isRemoteStructureRepairer
import ixlavik.IxlavikContext
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

@Suppress("unused", "RedundantSuspendModifier")
internal object TriageRemoteStructureRepairAmountProperty {

    @Composable
    operator fun invoke(
        fit: Fit,
        affectedProperties: Set<AttributeProperty<*>>,
    ): AttributeProperty<*>? =
        fit.modules.all
            .firstNotNullOfOrNull { module ->
                // Only remote structure repairers contribute
                val isRemoteStructureRepairer = IxlavikContext.eveData.isRemoteStructureRepairer(module.type)
                (if (isRemoteStructureRepairer) module.structureHpRepaired else null)
                    ?.takeIf { affectedProperties.contains(it) }
            }

}
