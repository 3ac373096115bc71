/*
 * Builds a warfare buff's effect column text. Each buff property is looked up in the item's
 * applied effects, and its magnitude is taken and negated when flagged inverted. The magnitudes
 * are then merged into one percentage string. The supplied warfareBuffProperties decides which
 * properties count and which of them are inverted.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlin.math.abs
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.WarfareBuffs

internal class WarfareBuffEffectSource(
    description: String,
    val warfareBuffProperties: (WarfareBuffs) -> List<Pair<AttributeProperty<Double>, Boolean>>,
) : DisplayedEffectSource<AffectingItemInfo>(description) {

    @Composable
    override fun valueOrMissingText(
        fit: Fit,
        affectingItemInfo: AffectingItemInfo,
        isCellDisplay: Boolean,
    ): ValueOrMissing {
        val warfareBuffs = fit.warfareBuffs

        val effectsOnWarfareBuffs =
            warfareBuffProperties(warfareBuffs).mapNotNull { (
                        property,
                        isInverted,
                    ) ->
                val effectsAppliedToProperty =
                    affectingItemInfo.appliedEffects[property]

                // Properties with no applied effect drop out; if all of them do, the last branch
                // joins nothing and the text is empty.
                if (effectsAppliedToProperty.isNullOrEmpty()) {
                    return@mapNotNull null
                }

                // Only the first applied effect on each property is used.
                val effectOnProperty =
                    effectsAppliedToProperty.first()

                effectOnProperty to isInverted
            }

        val magnitudes =
            effectsOnWarfareBuffs.map {
                val magnitude =
                    it.first.magnitude

                if (it.second) {
                    -magnitude
                } else {
                    magnitude
                }
            }

        val effectText =
            when {
                // Example: [5, 5] shows one value, [5, -5] gives ± with the sign dropped from the
                // number, and [5, 3] joins both with a vertical bar.
                magnitudes.size == 1 || magnitudes.distinct().size == 1 -> {
                    toValueText(magnitudes.first(), isCellDisplay)
                }
                // The magnitudes differ only in sign
                magnitudes.distinctBy { abs(it) }.size == 1 -> {
                    "±${toValueText(abs(magnitudes.first()), isCellDisplay, withSign = false)}"
                }
                else -> {
                    // remember keyed on isCellDisplay reuses the transform lambda across
                    // recompositions until that flag changes.
                    magnitudes.joinToString(
                        separator = " | ",
                        transform = remember(isCellDisplay) {
                            { magnitude: Double -> toValueText(magnitude, isCellDisplay) }
                        },
                    )
                }
            }

        return Value(effectText)
    }

    private fun toValueText(
        value: Double,
        isCellDisplay: Boolean,
        withSign: Boolean = true,
    ): String =
        value.asStandardPercentage(isCellDisplay, withSign)
}
