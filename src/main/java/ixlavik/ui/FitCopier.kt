/*
 * Launches one coroutine per copy in the given scope. Each coroutine gets the engine fit for the
 * handle, puts its EFT text (titled with the handle's name) on the clipboard, and then shows a
 * snackbar naming the fit.
 */
package ixlavik.ui

import androidx.compose.material.SnackbarHostState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import ixlavik.FitHandle
import ixlavik.IxlavikContext
import ixlavik.formats.toEft
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Copies fits to the clipboard, in EFT format, and tells so in a snackbar.
 */
class FitCopier(
    private val clipboardManager: ClipboardManager,
    private val snackbarHostState: SnackbarHostState,
    private val coroutineScope: CoroutineScope,
) {
    fun copy(fitHandle: FitHandle) {
        coroutineScope.launch {
            val fit = IxlavikContext.fits.engineFitOf(fitHandle)
            clipboardManager.setText(AnnotatedString(fit.toEft(fitHandle.name)))
            // This runs after the clipboard is set. showSnackbar suspends the coroutine until the
            // snackbar goes away.
            snackbarHostState.showSnackbar("Copied ${fitHandle.name} to the clipboard")
        }
    }
}
