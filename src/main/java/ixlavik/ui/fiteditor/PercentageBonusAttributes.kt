/*
 * Returns the attributes handled as percentage bonuses, just the missile damage multiplier bonus,
 * from the global EVE data.
 */
package ixlavik.ui.fiteditor

import eve.data.Attribute
import ixlavik.IxlavikContext

internal object PercentageBonusAttributes: () -> Set<Attribute<Double>> {
    override fun invoke(): Set<Attribute<Double>> {
        val attributes = IxlavikContext.eveData.attributes
        return setOf(attributes.missileDamageMultiplierBonus)
    }
}
