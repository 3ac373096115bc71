/*
 * Renders one desktop window per open secondary-fit setting, each showing a fit editor beside its
 * stats panel. Every window registers itself with the window manager and routes fit-opening
 * requests to new secondary windows. Each also provides its own snackbar host and the standard
 * dialogs, and loads its engine fit asynchronously before drawing either pane.
 */
package ixlavik

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import ixlavik.fitting.Fit
import ixlavik.ui.FitOpener
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.LocalFitOpener
import ixlavik.ui.LocalSnackbarHost
import ixlavik.ui.fiteditor.FitEditor
import ixlavik.ui.fitstats.FitStats
import ixlavik.ui.widgets.ProvideStandardDialogs

/**
 * The windows of the fits opened in windows of their own; each keeps its bounds in the settings, and closes when
 * its fit is deleted.
 */
@Composable
fun SecondaryFitWindows(windowManager: IxlavikWindowManager) {
    // The key ties each window's remembered state to its settings object, so removing one entry
    // from the list disposes only that window while the rest keep their state.
    for (windowSettings in windowManager.openSecondaryFitWindowSettings) {
        key(windowSettings) {
            SecondaryFitWindow(windowManager, windowSettings)
        }
    }
}

@Composable
private fun SecondaryFitWindow(windowManager: IxlavikWindowManager, windowSettings: Settings.WindowSettings) {
    // Remembered per settings object, so the handle is read once and not on every recomposition.
    val fitHandle = remember(windowSettings) { windowSettings.requireFitHandle() }
    val windowState = rememberWindowStateAndUpdateSettings(
        windowSettings,
        { WindowPosition.PlatformDefault },
        { DpSize(Dp.Unspecified, Dp.Unspecified) },
    )
    IxlavikWindow(
        onCloseRequest = { windowManager.closeSecondaryFitWindow(fitHandle) },
        state = windowState,
        title = fitHandle.name,
    ) {
        // Runs once for each window object, handing the native window to the manager under this
        // fit's handle.
        LaunchedEffect(window) {
            windowManager.registerSecondaryFitWindow(fitHandle, window)
        }
        // Fits opened from this window open in windows of their own
        val fitOpener = remember(windowManager) {
            // Reports that it cannot open fits in place, since this window is bound to one fit;
            // calling openFitInCurrentWindow anyway throws.
            object : FitOpener {
                override val canOpenFitsInCurrentWindow: Boolean
                    get() = false

                override fun openFitInCurrentWindow(newFitHandle: FitHandle) {
                    throw UnsupportedOperationException("A secondary window shows only its own fit")
                }

                override fun openFitInSecondaryWindow(newFitHandle: FitHandle) {
                    windowManager.openFitInSecondaryWindow(newFitHandle)
                }
            }
        }
        // One host per window, given both to the Scaffold and to LocalSnackbarHost, so snackbars
        // raised by descendants appear in this window.
        val snackbarHostState = remember { SnackbarHostState() }
        CompositionLocalProvider(
            LocalFitOpener provides fitOpener,
            LocalSnackbarHost provides snackbarHostState,
        ) {
            ProvideStandardDialogs {
                // Starts as null and is filled once the engine fit for the handle is loaded; until
                // then the window shows only the divider.
                val fit: Fit? by produceState<Fit?>(null, fitHandle) {
                    value = IxlavikContext.fits.engineFitOf(fitHandle)
                }
                Scaffold(scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState)) { padding ->
                    Row(Modifier.padding(padding).fillMaxSize()) {
                        // The editor takes all width left over after the fixed-width stats panel.
                        Box(Modifier.weight(1f).fillMaxHeight()) {
                            fit?.let { FitEditor(it, Modifier.fillMaxSize()) }
                        }
                        Divider(Modifier.fillMaxHeight().width(1.dp))
                        fit?.let {
                            FitStats(it, Modifier.width(IxlavikTheme.sizes.fitStatsPanelWidth).fillMaxHeight())
                        }
                    }
                }
            }
        }
    }
}
