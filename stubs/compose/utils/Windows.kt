// Stands in for the author's Compose library (compose.utils): window state and window composition locals.
package compose.utils

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.unit.Density
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState

/**
 * Returns a window state at [position] with the size of the container [windowInfo] describes.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun WindowState(windowInfo: WindowInfo, position: WindowPosition, density: Density): WindowState {
    val size = windowInfo.containerSize
    return WindowState(
        position = position,
        size = with(density) { Size(size.width.toFloat(), size.height.toFloat()).toDpSize() },
    )
}

/** The state of the window the composition is in. */
val LocalWindowState = staticCompositionLocalOf<WindowState> { error("No WindowState provided") }

/** The AWT window the composition is in. */
val LocalWindow = staticCompositionLocalOf<java.awt.Window> { error("No window provided") }
