/*
 * Builds the fit editor's tactical mode section: a title row followed by a row showing the fit's
 * current mode and its effect. The mode row can change the mode in two ways: carousel key
 * shortcuts, and an item selector opened in edit mode. Both hand the chosen TacticalModeType to
 * TacticalModeActions.setTacticalMode. TacticalModeSectionSetAction is one such setter, and it
 * wraps the change in a FitEditingAction on the editor's undo/redo queue. initialTacticalMode
 * picks a new fit's starting mode as the ship's entry for the first TacticalModeType.Kind.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.widgets.GridScope
import compose.widgets.inRow
import eve.data.ShipType
import eve.data.TacticalModeType
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.TacticalMode
import ixlavik.ui.fiteditor.effectcolumn.displayedTacticalModeEffect

/**
 * The tactical mode that a new fit of [shipType] starts in; null when the ship has no tactical modes.
 */
fun initialTacticalMode(shipType: ShipType): TacticalModeType? =
    IxlavikContext.eveData.tacticalModeTypesByShipType[shipType]?.get(TacticalModeType.Kind.entries.first())


/**
 * What the tactical mode row does.
 */
class TacticalModeActions(val setTacticalMode: (TacticalModeType) -> Unit)

/**
 * Sets the fit's tactical mode, as an undoable edit.
 */
internal class TacticalModeSectionSetAction(
    private val fit: Fit,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
) : (TacticalModeType) -> Unit {
    override fun invoke(tacticalModeType: TacticalModeType) {
        // Read when the action is invoked, before the edit is queued, so revertEdit restores the
        // mode that was set at that moment.
        val prevTacticalModeType = fit.tacticalMode?.type
        // Choosing the mode that is already set leaves the undo history untouched.
        if (tacticalModeType == prevTacticalModeType) return
        undoRedoQueue.performAndAppend(object : FitEditingAction(fit) {
            override fun FittingEngine.ModificationScope.performEdit() {
                fit.setTacticalMode(tacticalModeType)
            }

            override fun FittingEngine.ModificationScope.revertEdit() {
                // When there was no previous mode there is nothing to restore, so undo keeps the
                // new mode in place.
                prevTacticalModeType?.let { fit.setTacticalMode(it) }
            }
        })
    }
}

/**
 * The row of the fit's tactical mode; ← and → step through the ship's modes.
 */
@Composable
fun GridScope.TacticalModeRow(tacticalMode: TacticalMode, actions: TacticalModeActions) {
    val shipType = tacticalMode.fit.ship.type
    val carousel = rememberTacticalModeCarousel(shipType)
    SlotRow(
        keyShortcuts = Modifier.carouselShortcuts(carousel, tacticalMode.type, actions.setTacticalMode),
        editedRowContent = { onEditingCompleted ->
            EditedRowContent {
                // Cancelling calls onEditingCompleted directly, while a selection goes through
                // TacticalModeRowSelectionLambda, which is given the same callback.
                ItemSelector(
                    onItemSelected = TacticalModeRowSelectionLambda(actions, onEditingCompleted),
                    onEditingCancelled = onEditingCompleted,
                    autoSuggest = IxlavikContext.autoSuggest.tacticalModes(shipType),
                    suggestedItemContent = { tacticalModeType, _ -> Text(TacticalModeSelectorShortName(tacticalModeType)) },
                    hint = "Tactical mode",
                )
            }
        },
        fitModuleContent = {
            cell(GridCols.NAME) {
                CarouselSlotContent(carousel, tacticalMode.type, { it }, Modifier.align(Alignment.CenterStart).fillMaxWidth()) {
                    Text(TacticalModeSlotContentName(it))
                }
            }
            cell(GridCols.EFFECT) {
                CellContentWithTooltip(displayedTacticalModeEffect(tacticalMode))
            }
        },
    )
}

/**
 * The section of the tactical mode, for ships that have one. Returns the number of rows.
 */
@Composable
fun GridScope.TacticalModeSection(firstRowIndex: Int, isFirst: Boolean, fit: Fit): Int {
    // A fit without a tactical mode adds no rows and returns zero.
    val tacticalMode = fit.tacticalMode ?: return 0
    SectionTitleRow(firstRowIndex, isFirst, "Tactical Mode")
    inRow(firstRowIndex + 1) {
        TacticalModeSectionRowContent(this, tacticalMode, fit)()
    }
    // The title row plus the mode row; for example, firstRowIndex 10 fills rows 10 and 11.
    return 2
}
