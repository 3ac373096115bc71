/*
 * Renders the rows of the fit editor grid and the pieces they share. SlotRow ties each row to the
 * SlotSelectionModel from the composition: selectableSlotRow registers the row's key and grid
 * index with the model, takes the focus while the row is selected, and selects the row when it is
 * pressed or focused. Key shortcuts and the right-click menu come from the row's
 * SlotContextActions. Editing swaps the row's content for editedRowContent, which is usually an
 * ItemSelector inside EditedRowContent, until the completion callback runs. The remaining helpers
 * format section titles, resource-usage text and the clipboard icons, and build a paste action
 * that can wait for an item to be retrieved.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import compose.input.KeyShortcut
import compose.input.onKeyShortcut
import compose.widgets.AutoSuggestTextField
import compose.widgets.AutoSuggestTextFieldProvider
import compose.widgets.GridScope
import eve.data.EveData
import eve.data.EveItemType
import ixlavik.fitting.Fit
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.widgets.ActionInProgressDialog
import ixlavik.ui.xmlResourceImageVector
import ixlavik.utils.thenIf
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * A selectable row of the fit grid, showing [fitModuleContent], or [editedRowContent] while the slot is edited (from
 * enter or F2, or a double click, until `onEditingCompleted`). While selected and not edited, the row runs the
 * shortcuts of its [contextActions] and those of [keyShortcuts]; a right click opens the menu of the actions with a
 * display name. An invalid row shows in the error color.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GridScope.SlotRow(
    modifier: Modifier = Modifier,
    keyShortcuts: Modifier = Modifier,
    contextActions: List<SlotContextAction> = emptyList(),
    isValid: Boolean = true,
    editedRowContent: @Composable GridScope.GridRowScope.(onEditingCompleted: () -> Unit) -> Unit,
    fitModuleContent: @Composable GridScope.GridRowScope.() -> Unit,
) {
    // The default of LocalSlotSelectionModel throws, so every SlotRow must be composed under a
    // provider of the model.
    val selectionModel = LocalSlotSelectionModel.current
    // A null key means the row is selected by its grid index instead, both here and in
    // selectableSlotRow.
    val slotKey = LocalSlotRowKey.current
    var isEditing by remember { mutableStateOf(false) }
    var isContextMenuShown by remember { mutableStateOf(false) }
    // Remembered so that editedRowContent receives the same lambda on every recomposition; calling
    // it switches the row back to fitModuleContent.
    val onEditingCompleted = remember { { isEditing = false } }
    // While the row is edited, the press handler and all shortcuts are dropped, so keys reach the
    // editor rather than the row.
    val rowModifier = modifier
        .selectableSlotRow(selectionModel, slotKey, isEditing)
        .thenIf(!isEditing) {
            onPointerEvent(PointerEventType.Press) { event ->
                when {
                    // A press that another handler has already consumed does nothing here.
                    event.changes.any { it.isConsumed } -> Unit
                    // A double click is read from the AWT event's clickCount; with no AWT event
                    // the count is taken as 0, so the press never starts editing.
                    event.button == PointerButton.Secondary -> isContextMenuShown = true
                    (event.awtEventOrNull?.clickCount ?: 0) >= 2 -> isEditing = true
                }
            }
                .then(keyShortcuts)
                .onKeyShortcut(FitEditorKeyShortcuts.startEditing) { isEditing = true }
                .onKeyShortcut(Key.DirectionUp) { selectionModel.selectBy(-1) }
                .onKeyShortcut(Key.DirectionDown) { selectionModel.selectBy(1) }
                .then(contextActions.filter { it.enabled }.fold(Modifier as Modifier) { shortcuts, contextAction ->
                    shortcuts.onKeyShortcut(contextAction.shortcuts) { contextAction.action() }
                })
        }
    row(0, rowModifier) {
        // The error color is provided as LocalContentColor, so both the normal and the edited
        // content inherit it.
        val contentColor = if (isValid) LocalContentColor.current else IxlavikTheme.colors.base().errorContent
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            if (isEditing) editedRowContent(onEditingCompleted) else fitModuleContent()
        }
        cell(GridCols.NAME) {
            // The same key fallback as in selectableSlotRow. Dismissing the menu reselects this
            // row, and because select increments focusRequests, this also gives the row the focus
            // back.
            val key = slotKey ?: LocalGridRowIndex.current
            DropdownMenu(
                expanded = isContextMenuShown,
                onDismissRequest = {
                    isContextMenuShown = false
                    selectionModel.select(key)
                },
            ) {
                for (contextAction in contextActions) {
                    // Actions without a display name act only through their shortcuts and are left
                    // out of the menu. Disabled actions still appear, greyed out, but their
                    // shortcuts were filtered out above.
                    val displayName = contextAction.displayName ?: continue
                    DropdownMenuItem(
                        onClick = {
                            isContextMenuShown = false
                            contextAction.action()
                        },
                        enabled = contextAction.enabled,
                    ) {
                        // The fixed-width box keeps the names aligned whether or not an action has
                        // an icon.
                        Box(Modifier.width(32.dp)) { contextAction.icon?.invoke() }
                        Text(displayName)
                    }
                }
            }
        }
    }
}

/**
 * Makes the row selectable: a press selects it, and the selected row has the focus, unless it is being edited.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.selectableSlotRow(selectionModel: SlotSelectionModel, slotKey: Any?, isEditing: Boolean) = composed {
    val rowIndex = LocalGridRowIndex.current
    val key = slotKey ?: rowIndex
    // Keyed on both the key and the index, so a row that moves is registered again at its new
    // index.
    DisposableEffect(selectionModel, key, rowIndex) {
        selectionModel.onRowComposed(key, rowIndex)
        // onRowDisposed removes the entry only if it still holds this index, so a newer
        // registration of the same key at another index survives.
        onDispose { selectionModel.onRowDisposed(key, rowIndex) }
    }
    val isSelected = selectionModel.selectedKey == key
    val focusRequester = remember { FocusRequester() }
    // focusRequests is read and used as an effect key so that every select call requests the focus
    // again, even when the row was already selected.
    val focusRequests = selectionModel.focusRequests
    LaunchedEffect(isSelected, isEditing, focusRequests) {
        // No focus is requested while editing, so the editor's field keeps it.
        if (isSelected && !isEditing) focusRequester.requestFocus()
    }
    // A press selects the row, and so does focus arriving by any other route; focusable lets the
    // row receive key events.
    thenIf(isSelected) { background(MaterialTheme.colors.primary.copy(alpha = 0.14f)) }
        .onPointerEvent(PointerEventType.Press) { if (!isSelected) selectionModel.select(key) }
        .focusRequester(focusRequester)
        .onFocusChanged { if (it.isFocused && (selectionModel.selectedKey != key)) selectionModel.select(key) }
        .focusable()
}

/**
 * The cell of a row being edited, from the name column to the last.
 */
@Composable
fun GridScope.GridRowScope.EditedRowContent(content: @Composable GridScope.GridCellScope.() -> Unit) {
    // Spans every column from NAME up to and including EFFECT, hence the +1.
    cell(GridCols.NAME, colSpan = GridCols.EFFECT - GridCols.NAME + 1, content = content)
}

/**
 * The row with the title of a section; the first section's has no room above it.
 */
@Composable
fun GridScope.SectionTitleRow(rowIndex: Int, isFirst: Boolean, text: AnnotatedString) {
    row(rowIndex) {
        val topPadding = if (isFirst) 0.dp else IxlavikTheme.spacing.larger
        // The padding sits on the cell, so the first section's title starts flush at the top of
        // the grid.
        cell(GridCols.STATE_ICON, colSpan = GridCols.EFFECT + 1, modifier = Modifier.padding(top = topPadding, bottom = IxlavikTheme.spacing.xxsmall)) {
            Text(text, style = IxlavikTheme.textStyles.smallHeading)
        }
    }
}

/**
 * Wraps the plain text in an AnnotatedString and delegates to the overload above.
 */
@Composable
fun GridScope.SectionTitleRow(rowIndex: Int, isFirst: Boolean, text: String) = SectionTitleRow(rowIndex, isFirst, AnnotatedString(text))

/**
 * The field to choose an item in, by its name ([suggestionText]; an item type's name by default), from the items
 * [autoSuggest] gives, shown by [suggestedItemContent]; ↓ in the empty field shows those given for no text. Escape, or
 * leaving the field, cancels the editing.
 */
@Composable
fun <T> GridScope.GridCellScope.ItemSelector(
    onItemSelected: (T) -> Unit,
    onEditingCancelled: () -> Unit,
    autoSuggest: suspend (String) -> List<T>?,
    suggestedItemContent: @Composable (T, String) -> Unit,
    hint: String,
    suggestionText: (T) -> String = { (it as EveItemType).name },
) {
    val focusRequester = remember { FocusRequester() }
    // The field starts unfocused until the LaunchedEffect below runs, so loss of focus cancels
    // editing only after the field has actually held the focus.
    var hadFocus by remember { mutableStateOf(false) }
    // onUserValueChange is a no-op: typed text only drives the suggestions, and a value is
    // committed only through onSuggestionChosen. The default suggestionText casts to EveItemType,
    // so any other T needs its own suggestionText.
    AutoSuggestTextField(
        autoSuggest = autoSuggest,
        suggestionText = suggestionText,
        onUserValueChange = { },
        onSuggestionChosen = { item, _ -> onItemSelected(item) },
        modifier = Modifier
            .align(Alignment.CenterStart)
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged {
                if (it.isFocused) hadFocus = true
                else if (hadFocus) onEditingCancelled()
            }
            .onKeyShortcut(Key.Escape) { onEditingCancelled() },
        suggestOnEmptyText = listOf(KeyShortcut(Key.DirectionDown)),
        provideTextField = remember(hint) { ItemSelectorTextField(hint) },
        suggestionContent = suggestedItemContent,
    )
    LaunchedEffect(Unit) {
        // Runs once, on first composition, so the user can type as soon as editing starts.
        focusRequester.requestFocus()
    }
}

/**
 * A plain one-line text field showing [hint] while empty.
 */
private class ItemSelectorTextField(private val hint: String) : AutoSuggestTextFieldProvider {
    @Composable
    override fun provideTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, textFieldModifier: Modifier) {
        val contentColor = LocalContentColor.current
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = textFieldModifier,
            singleLine = true,
            textStyle = IxlavikTheme.textStyles.default.copy(color = contentColor),
            cursorBrush = SolidColor(contentColor),
            decorationBox = { innerTextField ->
                Box {
                    // The hint uses the current content color at half alpha, so on an invalid row
                    // it is shown in a faded error color. innerTextField is drawn after it, on
                    // top.
                    if (value.text.isEmpty()) Text(hint, color = contentColor.copy(alpha = 0.5f))
                    innerTextField()
                }
            },
        )
    }
}

/**
 * The text of a resource's use, made by [valueToText], and whether the use is within the total.
 */
fun <T : Comparable<T>> resourceUseText(resource: Fit.Resource<T>, valueToText: (used: T, total: T) -> String): Pair<String, Boolean> {
    val used = resource.used
    val total = resource.total
    // Valid when used does not exceed total, for example used 5 of 5 is valid and 6 of 5 is not.
    return valueToText(used, total) to (used <= total)
}

/**
 * The text, in [errorColor] if not valid.
 */
fun withValidUsageStyle(text: String, isValid: Boolean, errorColor: Color): AnnotatedString =
    if (isValid) AnnotatedString(text) else AnnotatedString(text, SpanStyle(color = errorColor))


/**
 * The icons of the clipboard actions.
 */
object SVGIcons {
    // Each getter loads its vector from the XML resource every time it is read in composition.
    val Cut: ImageVector @Composable get() = xmlResourceImageVector("icons/cut.xml")
    val ContentCopy: ImageVector @Composable get() = xmlResourceImageVector("icons/copy.xml")
    val ContentPaste: ImageVector @Composable get() = xmlResourceImageVector("icons/paste.xml")
}


/**
 * The paste action of a slot: text naming an item is pasted at once; the item of an in-game item link is
 * retrieved first, showing that it is after a moment, until it comes or the user cancels.
 */
@Composable
fun <T> SlotContextAction.Companion.rememberPastePossiblyDynamicItem(
    itemFromClipboardText: (EveData, String) -> T?,
    dynamicItemFromClipboardText: (EveData, String) -> Deferred<T?>?,
    pasteItem: (T) -> Unit,
): SlotContextAction {
    val clipboardManager = LocalClipboardManager.current
    val coroutineScope = rememberCoroutineScope()
    // Passed to the dialog job as a state object, so that job can show and hide the dialog.
    val showRetrievingRemoteInfoDialog = remember { mutableStateOf(false) }
    // Holds the Deferred being awaited, so the dialog's stop button can cancel it; await then
    // throws a cancellation.
    var retrievalJob: Job? by remember { mutableStateOf(null) }
    // The action is remembered only per clipboard and scope, so it reads the latest pasteItem
    // through this state.
    val currentPasteItem by rememberUpdatedState(pasteItem)
    if (showRetrievingRemoteInfoDialog.value) {
        ActionInProgressDialog("Retrieving remote info…", onStopAction = { retrievalJob?.cancel() })
    }
    // Remembered so that the menu and the shortcuts keep the same action across recompositions.
    return remember(clipboardManager, coroutineScope) {
        pasteFromClipboard(
            coroutineScope,
            clipboardManager,
            itemFromClipboardText = { eveData, text ->
                itemFromClipboardText(eveData, text) ?: dynamicItemFromClipboardText(eveData, text)?.let { deferred ->
                    val retrieved = Channel<Unit>(1)
                    // The channel has a capacity of 1, so the single trySend in the finally block
                    // is buffered even if the dialog job has not started receiving yet.
                    coroutineScope.launch { retrievingRemoteInfoDialogJob(retrieved, showRetrievingRemoteInfoDialog) }
                    retrievalJob = deferred
                    try {
                        deferred.await()
                    } finally {
                        // In a finally block, so the dialog job is told the retrieval is over on
                        // success, failure and cancellation alike.
                        retrieved.trySend(Unit)
                    }
                }
            },
            pasteItem = { currentPasteItem(it) },
        )
    }
}
