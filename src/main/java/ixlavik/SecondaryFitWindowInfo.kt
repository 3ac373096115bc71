/*
 * Holds a secondary fit window's deletion listener job and settings; the window stays null until
 * it is assigned.
 */
package ixlavik

import androidx.compose.ui.awt.ComposeWindow
import kotlinx.coroutines.Job

internal class SecondaryFitWindowInfo(val deletionListener: Job, val windowSettings: Settings.WindowSettings) {
    var window: ComposeWindow? = null
}
