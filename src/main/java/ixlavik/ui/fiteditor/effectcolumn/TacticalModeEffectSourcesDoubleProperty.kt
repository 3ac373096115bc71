/*
 * Formats a double as text through propertyValueAsText, first inverting it as a post-divide value
 * when the instance was built with invertValue set.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.AttributeModifier

internal class TacticalModeEffectSourcesDoubleProperty(
    private val invertValue: Boolean,
) : (Double, Boolean) -> String? {
    override fun invoke(value: Double, isCellDisplay: Boolean): String? = propertyValueAsText(
        value = if (invertValue) {
            invert(value, AttributeModifier.Operation.POST_DIVIDE)
        } else {
            value
        },
        isCellDisplay = isCellDisplay,
    )
}
