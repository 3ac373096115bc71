/*
 * Returns the distance attributes, max range and falloff, as a set built from the global EVE data
 * on each call.
 */
package ixlavik.ui.fiteditor

import eve.data.Attribute
import ixlavik.IxlavikContext

internal object DistanceAttributes: () -> Set<Attribute<Double>> {
    override fun invoke(): Set<Attribute<Double>> {
        val attributes = IxlavikContext.eveData.attributes
        return setOf(
            attributes.maxRange,
            attributes.falloff,
        )
    }
}
