/*
 * Composable lookup that hands the affected-property set and a per-module selector to
 * anyAffectedModuleProperty. The selector maps remote capacitor transmitters to their
 * energy-transferred property, and maps every other module to null.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.typeid.isRemoteCapacitorTransmitter
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

private object TriageRemoteEnergyTransferredProperty : @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>? {

    @Composable
    override fun invoke(fit: Fit, affectedProperties: Set<AttributeProperty<*>>): AttributeProperty<*>? {
        // with makes CommonEffectSources the receiver, so anyAffectedModuleProperty can be called
        // on fit.
        return with(CommonEffectSources) {
            fit.anyAffectedModuleProperty(affectedProperties) { module ->
                if (module.type.isRemoteCapacitorTransmitter())
                    module.energyTransferred
                else
                    null
            }
        }
    }
}
