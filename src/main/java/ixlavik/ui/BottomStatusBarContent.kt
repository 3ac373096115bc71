/*
 * Shows the bottom status bar with a callback that opens the settings window.
 */
package ixlavik.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ixlavik.IxlavikWindowManager

@Composable
internal fun BottomStatusBarContent(windowManager: IxlavikWindowManager) {
    // Remembered per window manager, so recompositions hand the bar the same callback instance.
    val onOpenSettings = remember(windowManager) {
        { windowManager.showSettingsWindow() }
    }
    BottomStatusBar(onOpenSettings)
}
