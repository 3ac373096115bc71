/*
 * Hosts the editor of one fit. For each fit it creates a selection model, the state of the module
 * slot groups and an undo-redo queue that also restores the selection, and it provides the queue
 * and the selection to the grid through composition locals. The queue runs each edit, undo and
 * redo in its own coroutine, one at a time, behind a mutex. FitGrid stacks the sections by running
 * row index, and each section returns how many rows it used. HeaderRow and FitGrid share the
 * column widths and horizontal padding, so the captions line up with the cells.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.input.onKeyShortcut
import compose.widgets.SimpleGrid
import compose.widgets.VerticallyScrollableBox
import eve.data.ModuleSlotType
import ixlavik.BuiltInSkillSets
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.widgets.CheckmarkedText
import ixlavik.ui.widgets.MenuButton
import ixlavik.utils.UndoRedoAction
import ixlavik.utils.UndoRedoQueue
import ixlavik.utils.undoRedoTogether
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The editor of a fit: the grid of its items, with their header, and the icon of the key shortcuts. Its edits can be
 * undone and redone with the usual keys.
 */
@Composable
fun FitEditor(fit: Fit, modifier: Modifier = Modifier) {
    // Keyed on the fit, so switching fits starts with no selection and fresh slot group state.
    val selectionModel = remember(fit) { SlotSelectionModel() }
    val moduleSlotGroupsState = remember(fit) { ModuleSlotGroupsState(fit) }
    val coroutineScope = rememberCoroutineScope()
    // A new inner queue for each fit or scope, so undo history never carries over to another fit.
    val undoRedoQueue = remember(fit, coroutineScope) {
        SelectionRestoringUndoRedoQueue(UndoRedoQueue(), selectionModel, coroutineScope)
    }
    CompositionLocalProvider(
        LocalFitEditorUndoRedoQueue provides undoRedoQueue,
        LocalSlotSelectionModel provides selectionModel,
    ) {
        // Undo and redo only launch a coroutine, so they take effect after the key handler returns
        // and after any edits already queued.
        Box(
            modifier
                .onKeyShortcut(FitEditorKeyShortcuts.undo) { undoRedoQueue.undo() }
                .onKeyShortcut(FitEditorKeyShortcuts.redo) { undoRedoQueue.redo() }
        ) {
            Column {
                SkillSetSelector(fit, Modifier.padding(start = IxlavikTheme.spacing.horizontalEdgeMargin))
                // The composable lambda that FitEditorContent returns is rebuilt only when one of
                // these keys changes, and is then invoked right away.
                remember(fit, selectionModel, moduleSlotGroupsState) {
                    FitEditorContent(fit, selectionModel, moduleSlotGroupsState)
                }()
            }
        }
    }
}

/**
 * The fit's skill set, and the menu to choose another; a fit with none of its own has the default one.
 */
@Composable
private fun SkillSetSelector(fit: Fit, modifier: Modifier = Modifier) {
    val fits = IxlavikContext.fits
    // A fit with no handle gets no selector at all.
    val fitHandle = fits.handleByEngineFit[fit] ?: return
    val defaultSkillSet = IxlavikContext.skillSets.default
    // A null skill set means the default one is used; the null menu choice then matches it, so
    // "Default" gets the checkmark.
    val skillSet = fits.skillSetOf(fitHandle)
    val coroutineScope = rememberCoroutineScope()
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text("Skill set: ${(skillSet ?: defaultSkillSet).name}", style = IxlavikTheme.textStyles.caption)
        MenuButton(contentDescription = "Skill set menu") { closeMenu ->
            for (choice in listOf(null) + BuiltInSkillSets.all + IxlavikContext.skillSets.userHandles) {
                CheckmarkedText(choice?.name ?: "Default (${defaultSkillSet.name})", choice == skillSet, onCheckedChange = {
                    closeMenu()
                    coroutineScope.launch { fits.setSkillSet(listOf(fitHandle), choice) }
                })
            }
        }
    }
}

/**
 * Static: reading it outside a FitEditor throws. A new value recomposes the whole subtree, and
 * FitEditor only gives a new queue when the fit or scope changes.
 */
val LocalFitEditorUndoRedoQueue = staticCompositionLocalOf<FitEditorUndoRedoQueue> { error("No FitEditorUndoRedoQueue provided") }

/**
 * The fit editor's undo-redo queue: it runs the actions, one after another, in [coroutineScope]; undoing or redoing
 * an action restores the slot selection it was made with, and the one it left.
 */
class SelectionRestoringUndoRedoQueue(
    private val undoRedoQueue: UndoRedoQueue,
    private val selectionModel: SlotSelectionModel,
    private val coroutineScope: CoroutineScope,
) : FitEditorUndoRedoQueue {

    /**
     * Makes every launched block wait for the one before to finish, so an undo can't interleave
     * with a pending edit.
     */
    private val mutex = Mutex()

    private fun launch(block: suspend () -> Unit) {
        coroutineScope.launch { mutex.withLock { block() } }
    }

    /**
     * Selects the row with [keyOnPerform] when performed, and the one with [keyOnRevert] when reverted; a null key
     * leaves the selection.
     */
    private inner class SelectionStep(private val keyOnPerform: Any?, private val keyOnRevert: Any?) : UndoRedoAction {
        /**
         * A null key leaves the selection as it is.
         */
        override suspend fun perform() {
            keyOnPerform?.let(selectionModel::select)
        }

        override suspend fun revert() {
            keyOnRevert?.let(selectionModel::select)
        }
    }

    /**
     * A single action becomes a composite of one step, so it gets the same selection handling.
     */
    override fun performAndAppend(action: UndoRedoAction, restoreSelection: Boolean) =
        performAndAppendComposite(restoreSelection) { performAndAddStep(action) }

    override fun performAndAppendComposite(
        restoreSelection: Boolean,
        block: suspend UndoRedoQueue.CompositeUndoRedoScope.() -> Unit,
    ) = launch {
        undoRedoQueue.performAndAppendComposite {
            val compositeScope = this
            // Read inside the launched block, after earlier queued blocks have run, so this is the
            // selection when the composite runs, not when it was requested.
            val selectionBefore = selectionModel.selectedKey
            // With no steps, no selection steps are added, so an empty block leaves nothing to
            // undo.
            var hasSteps = false
            object : UndoRedoQueue.CompositeUndoRedoScope {
                override suspend fun performAndAddStep(action: UndoRedoAction) {
                    // The first step is reverted last, restoring the selection once the rows are as they were
                    if (!hasSteps && restoreSelection) compositeScope.performAndAddStep(SelectionStep(null, selectionBefore))
                    hasSteps = true
                    compositeScope.performAndAddStep(action)
                }
            }.block()
            // Records the key selected after the block's steps, for redo to select again.
            if (hasSteps && restoreSelection) compositeScope.performAndAddStep(SelectionStep(selectionModel.selectedKey, null))
        }
    }

    override fun append(action: UndoRedoAction, restoreSelection: Boolean) = launch {
        // append records the action without performing it. With restoreSelection, it is paired
        // with a step that selects the current key in both directions.
        val selection = selectionModel.selectedKey
        undoRedoQueue.append(if (restoreSelection) undoRedoTogether(action, SelectionStep(selection, selection)) else action)
    }

    /**
     * Runs under the same mutex as edits, after any still pending.
     */
    fun undo() = launch { undoLatest(undoRedoQueue) }

    fun redo() = launch { redoLatest(undoRedoQueue) }
}


/**
 * The widths of the [GridCols] columns of the fit editor; the name column takes the room left.
 */
private val FitEditorColumnWidths = listOf(28.dp, Dp.Unspecified, 72.dp, 72.dp, 150.dp, 180.dp)

/**
 * The captions of the fit grid's columns.
 */
@Composable
fun HeaderRow(modifier: Modifier = Modifier) {
    // Same widths and horizontal edge margins as FitGrid, so each caption sits over its column.
    SimpleGrid(FitEditorColumnWidths, modifier.padding(horizontal = IxlavikTheme.spacing.horizontalEdgeMargin)) {
        row(0) {
            // The state icon and the remaining columns get no caption.
            for ((column, caption) in listOf(GridCols.NAME to "Name", GridCols.POWER to "Power", GridCols.CPU to "CPU",
                GridCols.RANGE to "Range", GridCols.EFFECT to "Effect")) {
                cell(column) { Text(caption, style = IxlavikTheme.textStyles.caption) }
            }
        }
    }
}

/**
 * The fit's sections, one after another, in a scrollable grid.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FitGrid(fit: Fit, selectionModel: SlotSelectionModel, moduleSlotGroupsState: ModuleSlotGroupsState) {
    val coroutineScope = rememberCoroutineScope()
    // Attached to the whole grid, not to a single row.
    val bringHeaderIntoViewRequester = remember { BringIntoViewRequester() }
    VerticallyScrollableBox(Modifier.fillMaxSize()) { scrollModifier ->
        SimpleGrid(
            columnWidths = FitEditorColumnWidths,
            modifier = scrollModifier
                .fillMaxWidth()
                .bringIntoViewRequester(bringHeaderIntoViewRequester)
                .padding(start = IxlavikTheme.spacing.horizontalEdgeMargin, end = IxlavikTheme.spacing.horizontalEdgeMargin, bottom = IxlavikTheme.spacing.xxxlarge),
            itemsAlignment = Alignment.CenterVertically,
            modifierForItems = Modifier.heightIn(min = 26.dp),
        ) {
            var rowIndex = 0
            with(IndexedRowsGridScope(this)) {
                // isFirst holds for whichever section starts at row 0. If the tactical mode
                // section returns 0 rows, the subsystems section is the first.
                rowIndex += TacticalModeSection(rowIndex, isFirst = rowIndex == 0, fit)
                rowIndex += SubsystemsSection(rowIndex, isFirst = rowIndex == 0, fit)
                for (slotType in ModuleSlotType.entries) {
                    rowIndex += ModuleSection(rowIndex, isFirst = rowIndex == 0, fit, slotType, moduleSlotGroupsState)
                }
                rowIndex += DroneSection(rowIndex, isFirst = rowIndex == 0, fit)
                rowIndex += ImplantsSection(rowIndex, isFirst = rowIndex == 0, fit)
                rowIndex += BoostersSection(rowIndex, isFirst = rowIndex == 0, fit)
                rowIndex += CargoSection(rowIndex, isFirst = rowIndex == 0, fit)
                // One section for each remote effect kind, in enum order: command, hostile,
                // friendly.
                for (kind in RemoteEffectKind.entries) rowIndex += RemoteEffectsSection(rowIndex, isFirst = rowIndex == 0, fit, kind)
            }
            // Restarts only when the total row count changes, for example when a cargo item adds a
            // row.
            LaunchedEffect(rowIndex, block = NotifySlotLayoutChanged(selectionModel))
        }
    }
    // Selecting the first row shows the section title above it too
    val selectedKey = selectionModel.selectedKey
    // Runs again on every change of the selected key.
    LaunchedEffect(selectedKey) {
        if (selectionModel.isFirstRowSelected()) BringHeaderIntoView(coroutineScope, bringHeaderIntoViewRequester)()
    }
}

/**
 * The icon that shows the key shortcuts of the editor when hovered.
 */
@Composable
fun KeyShortcutsIcon(modifier: Modifier = Modifier) {
    // The tooltip appears when the icon is hovered.
    EditorKeyShortcutsTooltip(modifier) {
        Icon(Icons.Outlined.Keyboard, contentDescription = "Key shortcuts")
    }
}
