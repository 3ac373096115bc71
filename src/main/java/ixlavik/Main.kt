/*
 * Starts the desktop application and lays out its windows. main creates the user directories, then
 * runs a Compose application that keeps one AppState and one IxlavikWindowManager, shared through
 * LocalIxlavikWindowManager. The main window shows a splash, warm-up, failure or full UI depending
 * on AppState.status, and starts the warm-up itself. Secondary fit windows and an optional
 * settings window sit beside it. OffscreenApplicationUi provides the same theme and composition
 * locals without a real application window.
 */
package ixlavik

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowScope
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.application

import compose.utils.KeyShortcutsManager
import compose.utils.LocalKeyShortcutsManager
import compose.utils.LocalWindowState
import compose.utils.WindowState
import compose.widgets.RaisedButtonWithText

import kotlin.system.exitProcess

import ixlavik.ui.AboutDialog
import ixlavik.ui.FitOpener
import ixlavik.ui.LocalFitOpener
import ixlavik.ui.LocalSnackbarHost
import ixlavik.ui.MainWindowContent
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.settings.SettingsWindow
import ixlavik.ui.settings.SettingsWindowState

/**
 * Fills the whole area with the theme background and centers its content; used by both the loading
 * and the failure screens.
 */
@Composable
private fun SplashScreenLayout(content: @Composable BoxScope.() -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize().background(IxlavikTheme.colors.base().background),
        contentAlignment = Alignment.Center,
        content = content,
    )
}

@Composable
private fun AppLoading(message: String) {
    SplashScreenLayout {
        Text(
            text = message,
            style = IxlavikTheme.textStyles.hugeTitle,
        )
    }
}

@Composable
private fun AppLoadingFailed(message: String) {
    // The Close button ends the process with exit status 1, a non-zero code.
    SplashScreenLayout {
        Column(
            verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.xxxlarge),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = message,
                style = IxlavikTheme.textStyles.hugeTitle,
                textAlign = TextAlign.Center,
            )
            RaisedButtonWithText(
                text = "Close",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                onClick = { exitProcess(1) },
            )
        }
    }
}

@Composable
private fun App(state: AppState) {
    // Initializing shows its own message, WarmingUp shows fixed text and Failed shows its message;
    // only Initialized composes the real main content.
    when (val status = state.status) {
        is AppState.Status.Initializing -> AppLoading(status.message)
        is AppState.Status.WarmingUp -> AppLoading("Warming up")
        is AppState.Status.Initialized -> {
            MainWindowContent()
            val windowManager = LocalIxlavikWindowManager.current
            // Keyed on the manager, so onAppReady runs once when the Initialized branch first
            // enters composition, and runs again only if the manager instance changes.
            LaunchedEffect(windowManager) {
                windowManager.onAppReady()
            }
        }
        is AppState.Status.Failed -> AppLoadingFailed(status.message)
    }
}

fun main() {
    // Runs before the Compose application starts, so the directories exist before any window or
    // AppState is built.
    createUserDirs()

    application {
        val appState = remember { AppState() }
        IxlavikWindows(
            settings = IxlavikContext.settings,
            appState = appState,
        )
    }
}

@Composable
private fun ApplicationScope.IxlavikWindows(settings: Settings, appState: AppState) {
    // Binds the main window state to settings.mainWindow, passing lambdas for a centered position
    // and an unspecified width and height.
    val mainWindowState = rememberWindowStateAndUpdateSettings(
        settings.mainWindow,
        { WindowPosition(Alignment.Center) },
        { DpSize(Dp.Unspecified, Dp.Unspecified) },
    )
    val coroutineScope = rememberCoroutineScope()
    // remember has no keys, so this single manager and its coroutine scope live for the whole
    // application block and serve every window composed below.
    val windowManager = remember { IxlavikWindowManager(settings, mainWindowState, coroutineScope) }

    CompositionLocalProvider(LocalIxlavikWindowManager provides windowManager) {
        IxlavikTheme {
            MainWindow(
                appState = appState,
                windowState = mainWindowState,
                onCloseRequest = ::exitApplication,
            )
            // The settings window is composed only while settingsWindowState is Open; any other
            // state removes it from composition.
            SecondaryFitWindows(windowManager)
            (windowManager.settingsWindowState as? SettingsWindowState.Open)?.let {
                SettingsWindow(it, onCloseRequest = windowManager::closeSettingsWindow)
            }
        }
    }
}

@Composable
private fun MainWindow(
    appState: AppState,
    windowState: WindowState,
    onCloseRequest: () -> Unit,
) {
    IxlavikWindow(
        onCloseRequest = onCloseRequest,
        state = windowState,
        title = "Ixlavik",
    ) {
        App(appState)

        // The warm-up is launched inside the main window so it receives that window's density;
        // LaunchedEffect(Unit) starts once and is cancelled if the status changes and this branch
        // leaves composition.
        if (appState.status == AppState.Status.WarmingUp) {
            val density = LocalDensity.current
            LaunchedEffect(Unit) {
                appState.warmUp(density)
            }
        }

        // Receives the main window's AWT window.
        AboutDialog(window)
    }
}

/**
 * Keeps the AWT window background in sync with the theme background, so that closing the window doesn't flash
 * a different color.
 */
@Composable
fun WindowScope.windowBackgroundFlashingOnCloseFixHack() {
    val backgroundColor = IxlavikTheme.colors.base().background
    // Keyed on both window and color, so a theme change re-applies the background; toArgb packs
    // the color into the int that java.awt.Color takes.
    LaunchedEffect(window, backgroundColor) {
        window.background = java.awt.Color(backgroundColor.toArgb())
    }
}

/**
 * Provides the application's theme and composition locals to [content], without an actual application window.
 */
@Composable
fun OffscreenApplicationUi(content: @Composable () -> Unit) {
    // Reports that fits can open in the current window, while both open methods do nothing.
    val fitOpener = object : FitOpener {
        override val canOpenFitsInCurrentWindow: Boolean
            get() = true

        override fun openFitInCurrentWindow(newFitHandle: FitHandle) {}

        override fun openFitInSecondaryWindow(newFitHandle: FitHandle) {}
    }
    val coroutineScope = rememberCoroutineScope()
    // Window state placed at 0,0 and built from the current window info and density.
    val mainWindowState = WindowState(
        LocalWindowInfo.current,
        WindowPosition(0.dp, 0.dp),
        LocalDensity.current,
    )
    val settings = IxlavikContext.settings
    val windowManager = remember { IxlavikWindowManager(settings, mainWindowState, coroutineScope) }

    IxlavikTheme {
        // The snackbar host and shortcut manager are remembered, so content keeps the same
        // instances across recompositions.
        CompositionLocalProvider(
            LocalIxlavikWindowManager provides windowManager,
            LocalWindowState provides mainWindowState,
            LocalSnackbarHost provides remember { SnackbarHostState() },
            LocalFitOpener provides fitOpener,
            LocalKeyShortcutsManager provides remember { KeyShortcutsManager() },
        ) {
            content()
        }
    }
}
