/*
 * Shows a native AWT load-file dialog from Compose, owned by the current window, and hands the
 * chosen file, or null, to a callback. AwtWindow creates the dialog when composed and disposes it
 * when it leaves composition.
 */
package ixlavik.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.AwtWindow
import compose.utils.LocalWindow
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

@Composable
@Suppress("IncorrectFormatting")
fun NativeFilePickerDialog(
    title: String,
    onCompletedSelecting: (File?) -> Unit,
) {
    // The cast throws if the current window is not a Frame, since FileDialog needs a Frame owner
    // here.
    val parent = LocalWindow.current as Frame

    AwtWindow(
        create = {
            object : FileDialog(parent, title, LOAD) {
                override fun setVisible(value: Boolean) {
                    super.setVisible(value)
                    // The native dialog blocks until closed; report the selection afterwards
                    if (value) {
                        val selected = file
                        // FileDialog leaves file null when the user cancels, so null is reported
                        // then.
                        onCompletedSelecting(if (selected != null) File(directory, selected) else null)
                    }
                }
            }
                .apply {
                    // Packing first gives the dialog its size, so centring on the parent uses real
                    // dimensions.
                    pack()
                    setLocationRelativeTo(parent)
                }
        },
        dispose = { it.dispose() },
    )
}
