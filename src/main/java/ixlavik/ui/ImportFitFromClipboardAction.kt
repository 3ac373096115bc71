/*
 * Suspending action that imports a fit from the clipboard, then either opens it or shows the
 * failure in a snackbar.
 */
package ixlavik.ui

import androidx.compose.material.SnackbarHostState
import androidx.compose.ui.platform.ClipboardManager

internal class ImportFitFromClipboardAction(
    private val clipboardManager: ClipboardManager,
    private val fitOpener: FitOpener,
    private val snackbarHost: SnackbarHostState
) : suspend () -> Unit {
    override suspend fun invoke() {
        val result = importFitFromClipboard(clipboardManager)
        if (result.isSuccess()) {
            fitOpener.openFitPreferCurrentWindow(result.value())
        } else {
            // showSnackbar suspends until the snackbar is dismissed or times out, so invoke
            // returns only after that.
            snackbarHost.showSnackbar(result.failure())
        }
    }
}
