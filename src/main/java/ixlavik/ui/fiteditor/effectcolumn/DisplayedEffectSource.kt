package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import ixlavik.fitting.AppliedEffect
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.fitting.Module
import ixlavik.fitting.Subsystem
import ixlavik.fitting.TacticalMode
import ixlavik.ui.fiteditor.ValueWithDescription
import ixlavik.ui.fiteditor.ValueWithDescriptionTable
import ixlavik.ui.widgets.TextAndTooltip

/**
 * What an effect source has to show: a value, or the text that tells why there is none.
 */
sealed interface ValueOrMissing {
    val text: String
}

/**
 * Text to show as the effect's value.
 */
class Value(override val text: String) : ValueOrMissing

/**
 * Shown in place of a value, and only where missing texts are allowed.
 */
class Missing(override val text: String) : ValueOrMissing


/**
 * One thing an item does, shown in the effect column under [description].
 */
abstract class DisplayedEffectSource<in T : AffectingItemInfo>(val description: String) {

    /**
     * The text of the effect of the item on [fit]; null when there is nothing to show. [isCellDisplay] tells whether
     * it is shown in the cell, rather than in its tooltip.
     */
    @Composable
    abstract fun valueOrMissingText(fit: Fit, affectingItemInfo: T, isCellDisplay: Boolean): ValueOrMissing?

}


/**
 * A source that shows what any item does to the properties it affects, from the effects it applies to them.
 */
abstract class GenericDisplayedEffectSource(description: String) : DisplayedEffectSource<AffectingItemInfo>(description) {

    /**
     * Receives only the applied effects, so a generic source cannot depend on the kind of item.
     */
    @Composable
    abstract fun valueOrMissingText(
        fit: Fit,
        appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
        isCellDisplay: Boolean
    ): ValueOrMissing?

    @Composable
    final override fun valueOrMissingText(fit: Fit, affectingItemInfo: AffectingItemInfo, isCellDisplay: Boolean) =
        valueOrMissingText(fit, affectingItemInfo.appliedEffects, isCellDisplay)

}


/**
 * The item whose effect an effect cell shows: the fit the effect is shown on, and the effects the item applies, by the
 * property they affect.
 */
open class AffectingItemInfo(
    val fit: Fit,
    val appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>
)

/**
 * A module, or the modules of a multi-slot row; [moduleCount] is their number in a multi-slot row, else null.
 */
class ModuleInfo(
    fit: Fit,
    appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
    val module: Module,
    val moduleCount: Int?
) : AffectingItemInfo(fit, appliedEffects)

/**
 * A drone group whose effect is shown.
 */
class DroneGroupInfo(
    fit: Fit,
    appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
    val droneGroup: DroneGroup
) : AffectingItemInfo(fit, appliedEffects)

class SubsystemInfo(
    fit: Fit,
    appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
    val subsystem: Subsystem
) : AffectingItemInfo(fit, appliedEffects)

class TacticalModeInfo(
    fit: Fit,
    appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
    val tacticalMode: TacticalMode
) : AffectingItemInfo(fit, appliedEffects)


/**
 * The effect cell of the item: the first value of [mainSources] (or, without any, the first missing text), with a
 * tooltip listing the values and missing texts of all the sources, main and secondary; null if there is nothing.
 */
@Composable
fun <T : AffectingItemInfo> T.withMergedMainSource(
    vararg mainSources: DisplayedEffectSource<T>,
    secondarySources: List<DisplayedEffectSource<T>> = emptyList(),
): TextAndTooltip? = textAndTooltip(mainSources.asList(), secondarySources, showMissing = true)


/**
 * The effect cell of the item, from those of [sources] that have a value; their missing texts only tell that the item
 * doesn't affect what they show.
 */
@Composable
internal fun <T : AffectingItemInfo> T.withAffectedSources(sources: List<DisplayedEffectSource<T>>): TextAndTooltip? =
    textAndTooltip(sources, emptyList(), showMissing = false)


/**
 * Main sources run once for the cell and again, with the secondary ones, for the tooltip, so each
 * main source is evaluated twice.
 */
@Composable
private fun <T : AffectingItemInfo> T.textAndTooltip(
    mainSources: List<DisplayedEffectSource<T>>,
    secondarySources: List<DisplayedEffectSource<T>>,
    showMissing: Boolean
): TextAndTooltip? {
    // Cell text comes only from main sources; secondary sources appear only in the tooltip.
    val cellTexts = mainSources.map { it.valueOrMissingText(fit, this, isCellDisplay = true) }
    // A Value beats an earlier Missing: with [Missing, Value] the Value shows. With no Value and
    // no allowed Missing, there is no cell at all.
    val text = (cellTexts.firstOrNull { it is Value } ?: cellTexts.firstOrNull { showMissing && (it is Missing) })?.text
        ?: return null
    // Sources returning null are left out, and with showMissing false Missing texts are dropped
    // too; rows keep main-then-secondary order.
    val tooltipValues = (mainSources + secondarySources).mapNotNull { source ->
        source.valueOrMissingText(fit, this, isCellDisplay = false)
            ?.takeIf { showMissing || (it is Value) }
            ?.let { ValueWithDescription(it.text, source.description) }
    }
    // The tooltip uses the list computed above, not fresh calls to the sources.
    return TextAndTooltip(text) { ValueWithDescriptionTable(tooltipValues) }
}
