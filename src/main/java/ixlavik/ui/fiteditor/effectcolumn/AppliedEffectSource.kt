/*
 * Builds the text for one effect column entry by choosing an attribute property of a fit and
 * formatting the magnitude of the effects applied to it. The companion factories turn a mandatory
 * or optional property selector and a two- or three-argument formatter into the one shape the
 * private constructor takes. valueOrMissingText resolves the property against the applied-effects
 * map, falls back to the missing marker, and otherwise hands formatting to effectMagnitudeAsText.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AppliedEffect
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

class AppliedEffectSource private constructor(
    private val property: @Composable (Fit, Set<AttributeProperty<*>>) -> AttributeProperty<*>?,
    private val isInvertedProperty: Boolean,
    description: String,
    private val absoluteValue: (Double, Boolean, Boolean) -> String,
    missingText: String? = null,
) : GenericDisplayedEffectSource(description) {
    /**
     * Null when no missing text was given, which is always the case for the mandatory factories,
     * so those sources return null instead of a marker.
     */
    private val missing = missingText?.let { Missing(it) }

    @Composable
    override fun valueOrMissingText(
        fit: Fit,
        appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
        isCellDisplay: Boolean
    ): ValueOrMissing? {
        // The selector sees only the properties that actually have effect entries, so an optional
        // selector can return null to signal nothing applies.
        val attribute = property(fit, appliedEffects.keys) ?: return missing
        // An empty collection is treated the same as an absent key, so a property with no effects
        // still yields the missing marker.
        val effects = appliedEffects[attribute]?.takeIf { it.isNotEmpty() } ?: return missing
        // The missing text, or null, is passed as the fallback for when the formatted magnitude
        // produces no value.
        return effects.effectMagnitudeAsText(
            isInvertedProperty,
            isCellDisplay,
            absoluteValue
        ).valueOr(missing?.text)
    }

    companion object {
        /**
         * @param isInvertedProperty whether the magnitude of the effects on the property is displayed inverted.
         */
        fun fromOptionalProperty(
            property: @Composable Fit.(Set<AttributeProperty<*>>) -> AttributeProperty<*>?,
            isInvertedProperty: Boolean = false,
            description: String,
            absoluteValue: (Double, Boolean) -> String,
            missingText: String
        ) = AppliedEffectSource(
            property,
            isInvertedProperty,
            description,
            { value, withSign, _ -> absoluteValue(value, withSign) },
            missingText
        )

        /**
         * @param isInvertedProperty see above.
         */
        fun fromMandatoryProperty(
            property: @Composable Fit.() -> AttributeProperty<*>,
            isInvertedProperty: Boolean = false,
            description: String,
            absoluteValue: (Double, Boolean) -> String
        ) = AppliedEffectSource(
            { fit, _ -> property(fit) },
            isInvertedProperty,
            description,
            { value, withSign, _ -> absoluteValue(value, withSign) }
        )

        /**
         * The three-argument formatter is passed through unchanged, while the earlier overloads
         * wrap a two-argument one and drop the third Boolean.
         */
        fun fromOptionalProperty(
            property: @Composable Fit.(Set<AttributeProperty<*>>) -> AttributeProperty<*>?,
            isInvertedProperty: Boolean = false,
            description: String,
            absoluteValue: (Double, Boolean, Boolean) -> String,
            missingText: String
        ) = AppliedEffectSource(
            property,
            isInvertedProperty,
            description,
            absoluteValue,
            missingText
        )

        /**
         * Ignores the set of keys and passes no missing text.
         */
        fun fromMandatoryProperty(
            property: @Composable Fit.() -> AttributeProperty<*>,
            isInvertedProperty: Boolean = false,
            description: String,
            absoluteValue: (Double, Boolean, Boolean) -> String
        ) = AppliedEffectSource(
            { fit, _ -> property(fit) },
            isInvertedProperty,
            description,
            absoluteValue
        )
    }
}
