/*
 * Collects the attributes whose percentage bonus counts as inverted: every structure resonance
 * bonus value plus the speed multiplier, merged into one set.
 */
package ixlavik.ui.fiteditor

import eve.data.Attribute
import ixlavik.IxlavikContext

internal object InvertedPercentageBonusAttributes: () -> Set<Attribute<Double>> {
    override fun invoke(): Set<Attribute<Double>> {
        val attributes = IxlavikContext.eveData.attributes
        return run {
            (attributes.structureResonanceBonus.values + attributes.speedMultiplier).toSet()
        }
    }
}
