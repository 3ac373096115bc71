package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.DamageType
import eve.data.utils.valueByEnum
import ixlavik.fitting.AppliedEffect
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit

/**
 * Displays the effects on the resonances of a defense type against all damage types.
 * Magnitudes are computed with stacking penalties.
 */
class MultipleResistancesEffectSource(
    description: String,
    private val defense: (Fit) -> Fit.Defense,
    /**
     * Whether to display all values in a column cell, rather than their range.
     */
    private val displayAllValuesInCell: Boolean,
): GenericDisplayedEffectSource(description) {
    /**
     * Returns null when nothing about these resonances can be shown.
     */
    @Composable
    override fun valueOrMissingText(fit: Fit, appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>, isCellDisplay: Boolean): ValueOrMissing? {
        val fitDefense = defense(fit)

        val resonanceProperties = valueByEnum<DamageType, AttributeProperty<*>> {
            fitDefense.resonances[it]
        }

        // A damage type with no applied effects counts as 0.0, so it still widens the range and
        // keeps its place in the list.
        val magnitudes = resonanceProperties.values
            .map { appliedEffects[it] }
            .mapNotNull { if (it == null) 0.0 else cumulativeMagnitude(it, useStackingPenalty = true)}
        val allEffects = resonanceProperties.values
            .flatMap { appliedEffects[it] ?: emptyList() }
        // No single operation for the combined effects means there is nothing to display.
        val effectOperation = allEffects.operation()
            ?: return null

        // Both bounds are taken over all damage types, e.g. 0.0 and -25.0 when only one resonance
        // is affected.
        val smallestMagnitude = magnitudes.minOrNull() ?: return null
        val biggestMagnitude = magnitudes.maxOrNull() ?: return null

        return if (isCellDisplay) {
            if (displayAllValuesInCell) {
                effectMagnitudeListAsText(magnitudes, effectOperation, forceSign = false, ::percentageText).valueOr(null)
            } else {
                // Only the range form forces a sign.
                effectMagnitudeRangeAsText(smallestMagnitude, biggestMagnitude, effectOperation, forceSign = true, ::percentageText).valueOr(null)
            }
        } else {
            // When every damage type has the same magnitude, a single value replaces the list.
            if (smallestMagnitude == biggestMagnitude) {
                effectMagnitudeAsText(biggestMagnitude, effectOperation, forceSign = false, ::percentageText).valueOr(null)
            } else {
                effectMagnitudeListAsText(magnitudes, effectOperation, forceSign = false, ::percentageText).valueOr(null)
            }
        }
    }

    private fun percentageText(value: Double, forceSign: Boolean, isCellDisplay: Boolean): String {
        return value.asStandardPercentage(isCellDisplay, forceSign)
    }
}
