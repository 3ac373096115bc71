/*
 * Shows one grid row per subsystem kind for ships that use subsystems. A row's subsystem can be
 * changed by stepping the carousel with ← and →, by choosing one in an ItemSelector, or by
 * pasting. Every such change ends in SubsystemsSectionSetAction, which records it on the fit
 * editor's undo queue as a FitEditingAction. SubsystemsSection returns how many rows it emitted so
 * the caller can place the next section.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import compose.widgets.GridScope
import compose.widgets.inRow
import eve.data.EveData
import eve.data.SubsystemType
import eve.data.utils.valueByEnum
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Subsystem
import ixlavik.ui.fiteditor.effectcolumn.displayedSubsystemEffect

/**
 * What a subsystem row does.
 */
class SubsystemActions(val setSubsystem: (SubsystemType) -> Unit)

/**
 * Replaces the fit's subsystem of the type's kind with the type, as an undoable edit.
 */
internal class SubsystemsSectionSetAction(
    private val fit: Fit,
    private val undoRedoQueue: FitEditorUndoRedoQueue,
) : (SubsystemType) -> Unit {
    override fun invoke(subsystemType: SubsystemType) {
        // Null when the fit has no subsystem of this kind.
        val prevSubsystemType = fit.subsystemByKind[subsystemType.kind]?.type
        // Choosing the current subsystem again adds no undo entry.
        if (subsystemType == prevSubsystemType) return
        undoRedoQueue.performAndAppend(object : FitEditingAction(fit) {
            override fun FittingEngine.ModificationScope.performEdit() {
                fit.setSubsystem(subsystemType)
            }

            override fun FittingEngine.ModificationScope.revertEdit() {
                prevSubsystemType?.let { fit.setSubsystem(it) }
            }
        })
    }
}

/**
 * The row of the fit's subsystem of one kind; ← and → step through the ship's subsystems of the kind.
 */
@Composable
fun GridScope.SubsystemRow(subsystem: Subsystem, actions: SubsystemActions) {
    // The carousel covers the ship's subsystems of this row's kind, and ← and → step through it.
    val shipType = subsystem.fit.ship.type
    val kind = subsystem.type.kind
    val carousel = rememberSubsystemCarousel(shipType, kind)
    val clipboard = LocalClipboardManager.current
    val contextActions = listOf(
        SlotContextAction.copyToClipboard(clipboard, subsystem::clipboardText),
        SlotContextAction.pasteFromClipboard(clipboard, EveData::subsystemFromClipboardText) {
            // A pasted subsystem is applied only if it is of this row's kind and belongs to this
            // ship type; anything else is ignored.
            if ((it.kind == kind) && (it.shipTypeId == shipType.itemId)) actions.setSubsystem(it)
        },
    )
    SlotRow(
        keyShortcuts = Modifier.carouselShortcuts(carousel, subsystem.type, actions.setSubsystem),
        contextActions = contextActions,
        editedRowContent = { onEditingCompleted ->
            EditedRowContent {
                ItemSelector(
                    onItemSelected = SubsystemRowSelectionLambda(actions, onEditingCompleted),
                    onEditingCancelled = onEditingCompleted,
                    autoSuggest = IxlavikContext.autoSuggest.subsystemTypes(shipType, kind),
                    suggestedItemContent = { subsystemType, _ -> Text(SubsystemSelectorShortName(subsystemType)) },
                    hint = "Subsystem name",
                )
            }
        },
        fitModuleContent = {
            cell(GridCols.NAME) {
                // The subsystem type itself serves as the content key, so the slide runs whenever
                // the type changes.
                CarouselSlotContent(carousel, subsystem.type, { it }, Modifier.align(Alignment.CenterStart).fillMaxWidth()) {
                    Text(SubsystemSlotContentName(it))
                }
            }
            cell(GridCols.EFFECT) {
                CellContentWithTooltip(displayedSubsystemEffect(subsystem))
            }
        },
    )
}

/**
 * The section of the subsystems, a row for each kind, for ships that use subsystems. Returns the number of rows.
 */
@Composable
fun GridScope.SubsystemsSection(firstRowIndex: Int, isFirst: Boolean, fit: Fit): Int {
    // Ships without subsystems emit no rows and take no room in the grid.
    if (!fit.ship.type.usesSubsystems) return 0
    val subsystemByKind = valueByEnum<SubsystemType.Kind, Subsystem?> { fit.subsystemByKind[it] }
    val undoRedoQueue = LocalFitEditorUndoRedoQueue.current
    SectionTitleRow(firstRowIndex, isFirst, "Subsystems")
    for (kind in SubsystemType.Kind.entries) {
        // The title takes firstRowIndex and each kind takes the row after it by ordinal; for
        // example, with firstRowIndex 10, the kind with ordinal 2 lands on row 13.
        inRow(firstRowIndex + 1 + kind.ordinal) {
            SubsystemsSectionRowContent(this, subsystemByKind, kind, fit, undoRedoQueue)()
        }
    }
    // The title row plus one row per kind; with four kinds, this returns 5.
    return 1 + SubsystemType.Kind.entries.size
}
