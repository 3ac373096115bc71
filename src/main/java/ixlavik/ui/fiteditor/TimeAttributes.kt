/*
 * Returns the time attributes, duration and reload time, as a set built from the global EVE data
 * on each call.
 */
package ixlavik.ui.fiteditor

import eve.data.Attribute
import ixlavik.IxlavikContext

internal object TimeAttributes: () -> Set<Attribute<Double>> {
    override fun invoke(): Set<Attribute<Double>> {
        val attributes = IxlavikContext.eveData.attributes
        return setOf(
            attributes.duration,
            attributes.reloadTime,
        )
    }
}
