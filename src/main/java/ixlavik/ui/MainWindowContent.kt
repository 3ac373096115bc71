package ixlavik.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixlavik.FitHandle
import ixlavik.LocalIxlavikWindowManager
import ixlavik.ui.widgets.ProvideStandardDialogs

/**
 * The content of the main window: the fit shown in it, the snackbars and the bottom status bar.
 */
@Composable
fun MainWindowContent() {
    val windowManager = LocalIxlavikWindowManager.current
    val snackbarHostState = remember { SnackbarHostState() }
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

    CompositionLocalProvider(
        LocalFitOpener provides fitOpener,
        LocalSnackbarHost provides snackbarHostState,
    ) {
        ProvideStandardDialogs {
            Column(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
                }
                BottomStatusBarContent(windowManager)
            }
        }
    }
}
