/*
 * Shows the fits panel: a New Fit button with an import menu, a search field, and a lazy list of
 * the fits that match the search. The shown list is recomputed in produceState whenever the
 * handles, their names or the search text change. Row actions go through the FitOpener and
 * FitCopier; renames and deletes launch coroutines that call IxlavikContext.fits. XML import takes
 * two steps. showXmlFilePicker opens the native picker, the file chosen there is kept in
 * xmlFileToImportFitsFrom, and while that is non-null XmlImportDialog is shown.
 */
package ixlavik.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.style.TextOverflow
import compose.widgets.LazyColumnExt
import compose.widgets.RaisedButtonWithText
import ixlavik.FitHandle
import ixlavik.IxlavikContext
import ixlavik.LocalIxlavikWindowManager
import ixlavik.formats.XmlFitsResult
import ixlavik.formats.loadFitsFromXml
import ixlavik.storage.StoredFit
import ixlavik.ui.widgets.ConfirmationDialog
import ixlavik.ui.widgets.ErrorDialog
import ixlavik.ui.widgets.LocalStandardDialogs
import ixlavik.ui.widgets.MenuButton
import ixlavik.ui.widgets.MenuItem
import ixlavik.utils.ItemNameEditor
import ixlavik.utils.NativeFilePickerDialog
import ixlavik.utils.autoSuggest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user's fits, found by the search field, with the New Fit button and the imports. Clicking a fit opens it in
 * the window; its menu opens it in a new window, copies, renames or deletes it.
 */
@Composable
fun FitsList(onNewFit: () -> Unit, modifier: Modifier = Modifier) {
    val windowManager = LocalIxlavikWindowManager.current
    val fitOpener = LocalFitOpener.current
    val snackbarHost = LocalSnackbarHost.current
    val standardDialogs = LocalStandardDialogs.current
    val clipboardManager = LocalClipboardManager.current
    val coroutineScope = rememberCoroutineScope()
    val fitCopier = rememberFitCopier()
    // The three inputs are remember keys, so the action is rebuilt only when one of them changes.
    val importFitFromClipboard = remember(clipboardManager, fitOpener, snackbarHost) {
        ImportFitFromClipboardAction(clipboardManager, fitOpener, snackbarHost)
    }
    var searchText by remember { mutableStateOf("") }
    // This holds a single handle, so at most one row shows the name editor at a time.
    var renamedFit by remember { mutableStateOf<FitHandle?>(null) }
    var showXmlFilePicker by remember { mutableStateOf(false) }
    // This is kept as a MutableState object rather than a delegated var, so that
    // ClearXmlImportFileAction can be given the state itself and clear it.
    val xmlFileToImportFitsFrom = remember { mutableStateOf<File?>(null) }

    // The handles are copied to a list so the same snapshot serves as both a produceState key and
    // the search candidates.
    val handles = IxlavikContext.fits.handles.toList()
    // The names are keys too, so that a renamed fit is found by its new name, and takes its place in the order
    val shownFits by produceState(emptyList(), handles, handles.map { it.name }, searchText) {
        // The comparator orders matches by name, ignoring case; for example, "abc" comes before
        // "Bcd".
        val suggest = autoSuggest(handles, nameGetter = FitHandle::name, comparator = compareBy(String.CASE_INSENSITIVE_ORDER, FitHandle::name))
        // A null result from the suggester becomes an empty list, so the list shows no rows.
        value = suggest(searchText).orEmpty()
    }

    Column(modifier) {
        Row(
            modifier = Modifier.padding(IxlavikTheme.spacing.horizontalEdgeMargin),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the button all the row width that the menu button leaves.
            RaisedButtonWithText(text = "New Fit", modifier = Modifier.weight(1f), onClick = onNewFit)
            // Each menu item closes the menu before it acts, so the dropdown is gone before the
            // import coroutine or the file picker starts.
            MenuButton(contentDescription = "Fits menu") { closeMenu ->
                MenuItem("Import Fit from Clipboard", icon = { Icons.Paste() }, onClick = {
                    closeMenu()
                    coroutineScope.launch { importFitFromClipboard() }
                })
                // This only raises the flag; the picker itself is composed further down in this
                // function.
                MenuItem("Import Fits from XML File", icon = { Icons.ImportFits() }, onClick = {
                    closeMenu()
                    showXmlFilePicker = true
                })
            }
        }
        // Each keystroke updates searchText, which is a produceState key and so reruns the search.
        IxlavikTheme.OutlinedTextField(
            value = searchText,
            onValueChange = { searchText = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = IxlavikTheme.spacing.horizontalEdgeMargin),
            label = { Text("Search fits") },
            singleLine = true,
        )
        // weight(1f) makes the list fill the column's remaining height below the header and search
        // field.
        LazyColumnExt(modifier = Modifier.weight(1f).padding(top = IxlavikTheme.spacing.small)) {
            // Rows are keyed by fitId, which a rename does not change. A row therefore keeps its
            // identity when its name moves it to a new place in the order.
            items(shownFits.size, key = { shownFits[it].fitId }) { index ->
                val fitHandle = shownFits[index]
                // isShown is true for the fit in the main window, and that row is highlighted.
                FitsListItem(
                    fitHandle = fitHandle,
                    isShown = fitHandle == windowManager.fitHandleInMainWindow,
                    isRenamed = fitHandle == renamedFit,
                    onOpen = { fitOpener.openFitPreferCurrentWindow(fitHandle) },
                    onOpenInNewWindow = { fitOpener.openFitInSecondaryWindow(fitHandle) },
                    onCopy = { fitCopier.copy(fitHandle) },
                    onStartRenaming = { renamedFit = fitHandle },
                    onRename = { name -> coroutineScope.launch { IxlavikContext.fits.setName(fitHandle, name) } },
                    onRenamingFinished = { renamedFit = null },
                    onDelete = {
                        standardDialogs.showConfirmDialog("Delete the fit \"${fitHandle.name}\"?", "Delete") {
                            // The delete runs only after the user confirms, in a coroutine of this
                            // composable's scope.
                            coroutineScope.launch { IxlavikContext.fits.delete(listOf(fitHandle)) }
                        }
                    },
                )
            }
        }
    }

    // The callback clears the flag before storing the file, so the picker is not shown again on
    // the next recomposition.
    if (showXmlFilePicker) {
        NativeFilePickerDialog(title = "Import Fits from XML") { file ->
            showXmlFilePicker = false
            xmlFileToImportFitsFrom.value = file
        }
    }
    // The dialog is shown while a file is set. onDismiss clears the file, which removes the
    // dialog. Both remember calls keep the same callback instances across recompositions.
    xmlFileToImportFitsFrom.value?.let { file ->
        XmlImportDialog(
            file = file,
            addStoredFits = remember(coroutineScope) { AddStoredFitsLauncher(coroutineScope) },
            onDismiss = remember { ClearXmlImportFileAction(xmlFileToImportFitsFrom) },
        )
    }
}

/**
 * Draws one row. When the fit is in the main window, the row has a background of the primary color
 * at 25% alpha. It shows either the clickable name or an inline editor while the fit is being
 * renamed, followed by the row's menu.
 */
@Composable
private fun FitsListItem(
    fitHandle: FitHandle,
    isShown: Boolean,
    isRenamed: Boolean,
    onOpen: () -> Unit,
    onOpenInNewWindow: () -> Unit,
    onCopy: () -> Unit,
    onStartRenaming: () -> Unit,
    onRename: (String) -> Unit,
    onRenamingFinished: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isShown) MaterialTheme.colors.primary.copy(alpha = 0.25f) else Color.Transparent),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Blank names are dropped before onRename. onEditingFinished clears renamedFit in
        // FitsList, which brings back the plain name.
        if (isRenamed) {
            ItemNameEditor(
                itemName = fitHandle.name,
                modifier = Modifier.weight(1f).padding(start = IxlavikTheme.spacing.horizontalEdgeMargin),
                onRename = { if (it.isNotBlank()) onRename(it) },
                onEditingFinished = onRenamingFinished,
            )
        } else {
            // Only the name opens the fit: the release of the Enter that ends renaming reaches the elements around
            // the editor, and would click them
            Text(
                text = fitHandle.name,
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onOpen)
                    .padding(start = IxlavikTheme.spacing.horizontalEdgeMargin, top = IxlavikTheme.spacing.medium, bottom = IxlavikTheme.spacing.medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Each item closes the menu first and then calls its handler.
        MenuButton(contentDescription = "Fit menu") { closeMenu ->
            MenuItem("Open in New Window", icon = { Icons.OpenInNew() }, onClick = { closeMenu(); onOpenInNewWindow() })
            MenuItem("Copy", icon = { Icons.Copy() }, onClick = { closeMenu(); onCopy() })
            MenuItem("Rename", icon = { Icons.Edit() }, onClick = { closeMenu(); onStartRenaming() })
            MenuItem("Delete", icon = { Icons.Delete() }, onClick = { closeMenu(); onDelete() })
        }
    }
}

/**
 * Reads the fits in [file], tells how many it holds and which couldn't be read, and adds those read when confirmed.
 */
@Composable
private fun XmlImportDialog(file: File, addStoredFits: (Collection<StoredFit>) -> Unit, onDismiss: () -> Unit) {
    // The file is read on the IO dispatcher. runCatching turns any exception into a failed Result,
    // and the null initial value means the read is still running.
    val result by produceState<Result<XmlFitsResult>?>(null, file) {
        value = withContext(Dispatchers.IO) { runCatching { loadFitsFromXml(IxlavikContext.eveData, file) } }
    }
    val xmlFits = result?.getOrNull()
    when {
        // While the result is still null, nothing is shown.
        result == null -> {}
        // On failure, the dialog shows the exception's message.
        xmlFits == null -> ErrorDialog("Could not read fits from ${file.name}: ${result?.exceptionOrNull()?.message}", onDismiss)
        else -> ConfirmationDialog(
            text = buildString {
                // readFitsCount is every fit found in the file, and fits.size is those that were
                // parsed. For example, the text could read "holds 10 fits; 8 of them can be
                // imported."
                append("${file.name} holds ${xmlFits.readFitsCount} fits; ${xmlFits.fits.size} of them can be imported.")
                if (xmlFits.unparsed.isNotEmpty()) {
                    append("\n\nThese fits could not be read:")
                    // Each fit that could not be read is listed on its own line with its ship type
                    // name.
                    xmlFits.unparsed.forEach { append("\n${it.name} (${it.shipTypeName})") }
                }
            },
            confirmText = "Import",
            onConfirm = { addStoredFits(xmlFits.fits) },
            onDismiss = onDismiss,
        )
    }
}
