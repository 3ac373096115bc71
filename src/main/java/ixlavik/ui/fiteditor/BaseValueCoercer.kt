/*
 * Clamps a base value into the allowed range, so 12.0 in 5.0..10.0 becomes 10.0 and 7.0 stays 7.0.
 */
package ixlavik.ui.fiteditor

import eve.data.Attribute
import kotlin.ranges.ClosedFloatingPointRange

internal object BaseValueCoercer: (Attribute<*>, ClosedFloatingPointRange<Double>, Double, Boolean)-> Double {
    override fun invoke(
        attribute: Attribute<*>,
        range: ClosedFloatingPointRange<Double>,
        baseValue: Double,
        highIsGood: Boolean,
    ) = baseValue.coerceIn(range)
}
