package ixlavik

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.rememberWindowState
import compose.utils.KeyShortcutsManager
import compose.utils.LocalKeyShortcutsManager
import compose.utils.LocalWindow
import compose.utils.LocalWindowState
import java.awt.GraphicsEnvironment
import kotlin.reflect.KMutableProperty0

/**
 * Reading this with no provider above it fails with this message.
 */
val LocalIxlavikWindowManager = staticCompositionLocalOf<IxlavikWindowManager> {
    error("No IxlavikWindowManager provided")
}

/**
 * A window of the application, with the theme's background and the per-window locals: its state, its AWT window
 * and its key shortcuts.
 */
@Composable
fun IxlavikWindow(
    onCloseRequest: () -> Unit,
    state: WindowState,
    title: String,
    content: @Composable FrameWindowScope.() -> Unit,
) {
    Window(
        onCloseRequest = onCloseRequest,
        state = state,
        title = title,
    ) {
        windowBackgroundFlashingOnCloseFixHack()
        // KeyShortcutsManager is remembered per window, so each window keeps its own shortcuts.
        CompositionLocalProvider(
            LocalWindowState provides state,
            LocalWindow provides window,
            LocalKeyShortcutsManager provides remember { KeyShortcutsManager() },
        ) {
            // A window of unspecified size takes its content's size; this keeps content that fills the
            // available room within the screen.
            val screen = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
            // maximumWindowBounds leaves out areas such as task bars. Its width and height are
            // used directly as dp.
            Box(Modifier.sizeIn(maxWidth = screen.width.dp, maxHeight = screen.height.dp)) {
                content()
            }
        }
    }
}

/**
 * A window state that starts at the bounds saved in [windowSettings] (or the defaults), and saves its bounds there
 * whenever they change.
 */
@Composable
fun rememberWindowStateAndUpdateSettings(
    windowSettings: Settings.WindowSettings,
    defaultPosition: () -> WindowPosition,
    defaultSize: () -> DpSize,
): WindowState {
    // Saved bounds win. A default is computed only when its saved value is null.
    val state = rememberWindowState(
        position = windowSettings.position ?: defaultPosition(),
        size = windowSettings.size ?: defaultSize(),
    )
    // This restarts when the state or the settings object changes. snapshotFlow emits the current
    // bounds first, so they are written at once, then after every move or resize.
    LaunchedEffect(state, windowSettings) {
        snapshotFlow { state.position to state.size }.collect {
            windowSettings.setBounds(state)
        }
    }
    return state
}

/**
 * A snapshot state whose changes are also written to [setting].
 */
fun <T> mutableStateOfSetting(setting: KMutableProperty0<T>, initialValue: T = setting.get()): MutableState<T> {
    // Only writes through value reach setting. initialValue itself is not written back.
    val state = mutableStateOf(initialValue)
    return object : MutableState<T> by state {
        override var value: T
            get() = state.value
            set(value) {
                state.value = value
                setting.set(value)
            }
    }
}
