/*
 * Returns the speed attributes, a set holding only max velocity, read from the global EVE data per
 * call.
 */
package ixlavik.ui.fiteditor

import eve.data.Attribute
import ixlavik.IxlavikContext

internal object SpeedAttributes: () -> Set<Attribute<Double>> {
    override fun invoke(): Set<Attribute<Double>> {
        val attributes = IxlavikContext.eveData.attributes
        return setOf(
            attributes.maxVelocity,
        )
    }
}
