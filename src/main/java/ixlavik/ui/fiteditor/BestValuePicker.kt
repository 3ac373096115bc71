/*
 * Picks the best endpoint of the range: for 5.0..10.0 it returns 10.0 when high values are good
 * and 5.0 otherwise.
 */
package ixlavik.ui.fiteditor

import eve.data.Attribute
import kotlin.ranges.ClosedFloatingPointRange

internal object BestValuePicker: (Attribute<*>, ClosedFloatingPointRange<Double>, Double, Boolean)-> Double {
    override fun invoke(
        attribute: Attribute<*>,
        range: ClosedFloatingPointRange<Double>,
        baseValue: Double,
        highIsGood: Boolean,
    ) = if (highIsGood) range.endInclusive else range.start
}
