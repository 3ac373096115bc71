/*
 * Lays out the main window and gives its descendants, through composition locals, a fit opener and
 * the snackbar host. The fit shown comes from the window manager's handle and is turned into an
 * engine fit asynchronously. Until that is done, or when there is no handle, the middle and right
 * panels stay empty. The fits list's new-fit button sets a flag that shows the new-fit dialog. Its
 * creation callback is given this composable's coroutine scope and the same fit opener.
 */
package ixlavik.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import ixlavik.FitHandle
import ixlavik.IxlavikContext
import ixlavik.LocalIxlavikWindowManager
import ixlavik.fitting.Fit
import ixlavik.ui.fiteditor.FitEditor
import ixlavik.ui.fitstats.FitStats
import ixlavik.ui.widgets.ProvideStandardDialogs
import ixlavik.ui.widgets.ThreePanelScaffold

/**
 * The content of the main window: the fits panel, the fit shown in the window and its stats, and the bottom
 * status bar.
 */
@Composable
fun MainWindowContent() {
    val windowManager = LocalIxlavikWindowManager.current
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    // Remembered per window manager, so the composition local keeps one instance across
    // recompositions. Opening in the current window swaps the main window's fit, which this window
    // always allows.
    val fitOpener = remember(windowManager) {
        object : FitOpener {
            override val canOpenFitsInCurrentWindow: Boolean
                get() = true

            override fun openFitInCurrentWindow(newFitHandle: FitHandle) {
                windowManager.showFitInMainWindow(newFitHandle)
            }

            override fun openFitInSecondaryWindow(newFitHandle: FitHandle) {
                windowManager.openFitInSecondaryWindow(newFitHandle)
            }
        }
    }
    // Kept in a MutableState so the dialog callbacks can clear it; that clearing hides the dialog
    // on the next recomposition.
    val showCreateNewFitDialog = remember { mutableStateOf(false) }

    CompositionLocalProvider(
        LocalFitOpener provides fitOpener,
        LocalSnackbarHost provides snackbarHostState,
    ) {
        ProvideStandardDialogs {
            val fitHandle = windowManager.fitHandleInMainWindow
            // produceState relaunches its producer when fitHandle changes but keeps its state, so
            // the previous fit stays shown until the new one resolves. A null handle sets the
            // value back to null.
            val fit: Fit? by produceState<Fit?>(null, fitHandle) {
                value = fitHandle?.let { IxlavikContext.fits.engineFitOf(it) }
            }
            ThreePanelScaffold(
                leftPanelWidth = IxlavikTheme.sizes.fitsPanelWidth,
                rightPanelWidth = IxlavikTheme.sizes.fitStatsPanelWidth,
                left = {
                    FitsList(onNewFit = { showCreateNewFitDialog.value = true }, modifier = Modifier.fillMaxSize())
                },
                middle = {
                    fit?.let { FitEditor(it, Modifier.fillMaxSize()) }
                },
                right = {
                    fit?.let { FitStats(it, Modifier.fillMaxSize()) }
                },
                bottomBar = { BottomStatusBarContent(windowManager) },
                snackbarHostState = snackbarHostState,
            )

            if (showCreateNewFitDialog.value) {
                // The callbacks are remembered so they stay stable across recompositions; the
                // creation callback is rebuilt only when the scope or the opener changes.
                NewFitDialog(
                    onDismiss = remember { HideCreateNewFitDialogAction(showCreateNewFitDialog) },
                    createNewFit = remember(coroutineScope, fitOpener) { LaunchFitCreation(coroutineScope, fitOpener) },
                )
            }
        }
    }
}
