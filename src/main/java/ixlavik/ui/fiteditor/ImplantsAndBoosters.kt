/*
 * Builds the implants and boosters sections of the fit editor grid. Each section has a title row,
 * one row per fitted item and a final empty row for fitting another; booster rows are also
 * followed by one row per side effect. Every edit goes through the undo/redo queue as a
 * replacement of one `ImplantInfo`/`BoosterInfo` snapshot by another, where null means none. A
 * replacement is undone by fitting the removed snapshot back. Each section returns how many rows
 * it used, so the caller can place the next section after it.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.style.TextOverflow
import compose.input.onMousePress
import compose.widgets.GridScope
import compose.widgets.inRow
import eve.data.BoosterType
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ImplantType
import ixlavik.IxlavikContext
import ixlavik.fitting.Booster
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Implant
import ixlavik.ui.Icons
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.fiteditor.effectcolumn.displayedBoosterEffect
import ixlavik.ui.fiteditor.effectcolumn.displayedImplantEffect
import ixlavik.ui.widgets.TextAndTooltip
import ixlavik.utils.onEmptyQueryReturn

/**
 * An implant of a fit, as it is or is to be: its type, which gives its slot, and whether it is enabled.
 */
data class ImplantInfo(val implantType: ImplantType, val enabled: Boolean) {

    /**
     * Snapshots a fitted implant, so the fit can later be restored to this type and enabled state.
     */
    constructor(implant: Implant) : this(implant.type, implant.enabled)

    /**
     * Fits the type first, then applies the enabled flag to the implant that `fitImplant` returns.
     */
    fun fitTo(scope: FittingEngine.ModificationScope, fit: Fit) = with(scope) {
        fit.fitImplant(implantType).setEnabled(enabled)
    }

    /**
     * Removes by slot, so whatever implant occupies this type's slot is removed, whichever type it
     * is.
     */
    fun removeFrom(scope: FittingEngine.ModificationScope, fit: Fit) = with(scope) {
        fit.removeImplant(implantType.slot)
    }
}

/**
 * A booster of a fit, as it is or is to be: its type, which gives its slot, whether it is enabled, and which of its
 * side effects occur.
 */
data class BoosterInfo(val boosterType: BoosterType, val enabled: Boolean, val activeSideEffects: Set<BoosterType.SideEffect>) {

    /**
     * Keeps only side effects whose map entry is exactly true; a missing entry counts as inactive.
     * For example, side effects A and B with the map {A: true} give {A}.
     */
    constructor(booster: Booster) :
        this(booster.type, booster.enabled, booster.type.sideEffects.filterTo(mutableSetOf()) { booster.activeSideEffects[it] == true })

    /**
     * Fits the type, sets its enabled state, then turns on each listed side effect; side effects
     * not listed are not explicitly turned off here.
     */
    fun fitTo(scope: FittingEngine.ModificationScope, fit: Fit) = with(scope) {
        val booster = fit.fitBooster(boosterType)
        booster.setEnabled(enabled)
        activeSideEffects.forEach { booster.setSideEffectActive(it, true) }
    }

    /**
     * Removes by slot, like the implant removal.
     */
    fun removeFrom(scope: FittingEngine.ModificationScope, fit: Fit) = with(scope) {
        fit.removeBooster(boosterType.slot)
    }
}

/**
 * The words of a camel case name, the first capitalized: "speedFactor" gives "Speed Factor".
 */
internal fun camelCaseWords(name: String) = name.replace(Regex("([a-z])([A-Z])"), "$1 $2").replaceFirstChar { it.uppercase() }

/**
 * The row of an implant or booster of type [itemType], or, if null, the empty row that fits one: its enabled state,
 * which a click toggles, its name, whose variations ← and → step through, and its effect.
 */
@Composable
private fun <T : EveItemType> GridScope.EnabledItemRow(
    itemType: T?,
    enabled: Boolean,
    carousel: Carousel<T>?,
    autoSuggest: suspend (String) -> List<T>?,
    itemKind: String,
    itemFromClipboardText: (EveData, String) -> T?,
    fitItem: (T, triggerCarouselAnimation: Boolean) -> Unit,
    toggleEnabled: () -> Unit,
    clear: () -> Unit,
    clipboardText: () -> String,
    effect: @Composable () -> TextAndTooltip?,
) {
    // The clipboard is shared by the cut, copy and paste actions below.
    val clipboard = LocalClipboardManager.current
    // Pasting fits without the carousel animation; the empty row offers only this action.
    val paste = SlotContextAction.pasteFromClipboard(clipboard, itemFromClipboardText) { fitItem(it, false) }
    SlotRow(
        keyShortcuts = if ((itemType == null) || (carousel == null)) Modifier else Modifier.carouselShortcuts(carousel, itemType) { fitItem(it, true) },
        contextActions = if (itemType == null) listOf(paste) else listOf(
            SlotContextAction.cutToClipboard(clipboard, clear, clipboardText),
            SlotContextAction.copyToClipboard(clipboard, clipboardText),
            paste,
            SlotContextAction.clear(clear),
            SlotContextAction.toggleEnabledState(toggleEnabled),
        ),
        editedRowContent = { onEditingCompleted ->
            EditedRowContent {
                // Selection first ends editing, then fits the chosen type. An empty query falls
                // back to the carousel's items.
                ItemSelector(
                    onItemSelected = {
                        onEditingCompleted()
                        fitItem(it, false)
                    },
                    onEditingCancelled = onEditingCompleted,
                    autoSuggest = remember(autoSuggest, carousel) { autoSuggest.onEmptyQueryReturn { carousel?.items } },
                    suggestedItemContent = { suggestedType, _ -> Text(suggestedType.name) },
                    hint = "${itemKind.replaceFirstChar { it.uppercase() }} name",
                )
            }
        },
        fitModuleContent = {
            if ((itemType == null) || (carousel == null)) {
                // Shown when there is no item or no carousel; the carousel exists whenever the
                // item does, so this is the empty row.
                cell(GridCols.NAME) {
                    Text("Empty $itemKind slot", Modifier.align(Alignment.CenterStart), color = LocalContentColor.current.copy(alpha = 0.4f))
                }
            } else {
                cell(GridCols.STATE_ICON) {
                    // Clicking the state icon toggles the enabled state through the undoable
                    // replacement.
                    Icons.FitItemEnabledState(enabled, Modifier.align(Alignment.Center).onMousePress(consumeEvent = true) { toggleEnabled() })
                }
                // Spans from the name column up to, but not including, the effect column, which
                // the next cell fills.
                cell(GridCols.NAME, colSpan = GridCols.EFFECT - GridCols.NAME) {
                    CarouselSlotContent(carousel, itemType, { it }, Modifier.align(Alignment.CenterStart).fillMaxWidth()) {
                        Text(it.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                // `effect()` may return null; the tooltip cell then gets nothing to show.
                cell(GridCols.EFFECT) { CellContentWithTooltip(effect()) }
            }
        },
    )
}

/**
 * The section of the implants: a row for each, and one to fit another. Returns the number of rows.
 */
@Composable
fun GridScope.ImplantsSection(firstRowIndex: Int, isFirst: Boolean, fit: Fit): Int {
    // The same queue serves both the edits made here and their undo/redo.
    val undoRedoQueue = LocalFitEditorUndoRedoQueue.current
    // Performs the replacement and records it, so undo restores `removed` in place of `fitted`.
    fun replace(removed: ImplantInfo?, fitted: ImplantInfo?, triggerCarouselAnimation: Boolean = false) =
        undoRedoQueue.performAndAppend(ImplantReplacement(fit, removed, fitted).withCarouselAnimation(triggerCarouselAnimation))
    // An implant replaces the one in its slot, keeping its enabled state
    val fitImplant = { implantType: ImplantType, triggerCarouselAnimation: Boolean ->
        val replaced = fit.implants.fitted.find { it.type.slot == implantType.slot }
        if (replaced?.type != implantType) {
            // The new implant takes the replaced one's enabled state, or enabled in an empty slot.
            // Fitting the type already in the slot does nothing.
            replace(replaced?.let(::ImplantInfo), ImplantInfo(implantType, replaced?.enabled ?: true), triggerCarouselAnimation)
        }
    }
    // Row indices continue from the caller's, starting with the title row.
    var rowIndex = firstRowIndex
    SectionTitleRow(rowIndex++, isFirst, "Implants")
    // Appending null adds the trailing empty row, so two implants give three item rows.
    for (implant in fit.implants.fitted + null) {
        inRow(rowIndex++) {
            // Snapshot taken at composition; toggle and clear replace exactly this snapshot.
            val info = implant?.let(::ImplantInfo)
            EnabledItemRow(
                itemType = implant?.type,
                enabled = implant?.enabled ?: false,
                carousel = implant?.let { rememberImplantCarousel(it.type) },
                autoSuggest = if (implant == null) IxlavikContext.autoSuggest.getImplantTypes()
                    else IxlavikContext.autoSuggest.rememberForImplantTypes(implant.type.slot),
                itemKind = "implant",
                itemFromClipboardText = EveData::implantFromClipboardText,
                fitItem = fitImplant,
                toggleEnabled = { replace(info, info?.copy(enabled = !info.enabled)) },
                clear = { replace(info, null) },
                clipboardText = { implant!!.clipboardText() },
                effect = { implant?.let { displayedImplantEffect(it) } },
            )
        }
    }
    // Title row plus item rows: with two implants, 1 + 3 = 4.
    return rowIndex - firstRowIndex
}

/**
 * The section of the boosters: a row for each, followed by a row for each of its side effects, which a click on it
 * makes occur or not, and one to fit another. Returns the number of rows.
 */
@Composable
fun GridScope.BoostersSection(firstRowIndex: Int, isFirst: Boolean, fit: Fit): Int {
    val undoRedoQueue = LocalFitEditorUndoRedoQueue.current
    fun replace(removed: BoosterInfo?, fitted: BoosterInfo?, triggerCarouselAnimation: Boolean = false) =
        undoRedoQueue.performAndAppend(BoosterReplacement(fit, removed, fitted).withCarouselAnimation(triggerCarouselAnimation))
    // A booster replaces the one in its slot, keeping its enabled state
    val fitBooster = { boosterType: BoosterType, triggerCarouselAnimation: Boolean ->
        val replaced = fit.boosters.fitted.find { it.type.slot == boosterType.slot }
        if (replaced?.type != boosterType) {
            // Side effects start all off for the new booster, while the enabled state is kept as
            // for implants.
            replace(replaced?.let(::BoosterInfo), BoosterInfo(boosterType, replaced?.enabled ?: true, emptySet()), triggerCarouselAnimation)
        }
    }
    var rowIndex = firstRowIndex
    SectionTitleRow(rowIndex++, isFirst, "Boosters")
    for (booster in fit.boosters.fitted + null) {
        // Computed outside `inRow` because the side-effect rows below also need it.
        val info = booster?.let(::BoosterInfo)
        inRow(rowIndex++) {
            EnabledItemRow(
                itemType = booster?.type,
                enabled = booster?.enabled ?: false,
                carousel = booster?.let { rememberBoosterCarousel(it.type) },
                autoSuggest = if (booster == null) IxlavikContext.autoSuggest.getBoosterTypes()
                    else IxlavikContext.autoSuggest.rememberForBoosterTypes(booster.type.slot),
                itemKind = "booster",
                itemFromClipboardText = EveData::boosterFromClipboardText,
                fitItem = fitBooster,
                toggleEnabled = { replace(info, info?.copy(enabled = !info.enabled)) },
                clear = { replace(info, null) },
                clipboardText = { booster!!.clipboardText() },
                effect = { booster?.let { displayedBoosterEffect(it) } },
            )
        }
        // A null booster, as in the empty row, gives no side-effect rows.
        for (sideEffect in booster?.type?.sideEffects.orEmpty()) {
            // Side effects exist only for a non-null booster, so `info` is set here.
            val isActive = sideEffect in info!!.activeSideEffects
            // The set with this side effect flipped: active {A} and a click on A gives {};
            // inactive B gives {A, B}.
            val activeSideEffects = if (isActive) info.activeSideEffects - sideEffect else info.activeSideEffects + sideEffect
            // Replaces the booster with a copy that differs only in its active side effects, so
            // one undo flips the side effect back.
            val toggle = { replace(info, info.copy(activeSideEffects = activeSideEffects)) }
            // The whole row reacts to a press, not just its icon.
            row(rowIndex++, Modifier.onMousePress { toggle() }) {
                cell(GridCols.STATE_ICON) {
                    Icons.FitItemEnabledState(isActive, Modifier.align(Alignment.Center))
                }
                // The extra column covers the effect column too, since side-effect rows have no
                // effect cell.
                cell(GridCols.NAME, colSpan = GridCols.EFFECT - GridCols.NAME + 1) {
                    Text(
                        "Side effect: ${camelCaseWords(sideEffect.effect.name.removePrefix("booster"))}",
                        Modifier.align(Alignment.CenterStart).padding(start = IxlavikTheme.spacing.larger),
                        color = LocalContentColor.current.copy(alpha = if (isActive) 1f else 0.6f),
                    )
                }
            }
        }
    }
    // Title, one row per booster, its side effects and the empty row: one booster with two side
    // effects gives 1 + 1 + 2 + 1 = 5.
    return rowIndex - firstRowIndex
}
