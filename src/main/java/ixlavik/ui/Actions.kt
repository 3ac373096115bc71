/*
 * Builds a composition-scoped FitCopier and imports a fit from clipboard text. The import reads
 * the text, parses it with fitFromEft against IxlavikContext.eveData, adds the result to
 * IxlavikContext.fits and returns its handle, stopping with a failure message at the first step
 * that yields null.
 */
package ixlavik.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import ixlavik.FitHandle
import ixlavik.IxlavikContext
import ixlavik.formats.fitFromEft
import ixlavik.utils.ValueOrError

@Composable
fun rememberFitCopier(): FitCopier {
    val clipboardManager = LocalClipboardManager.current
    val snackbarHostState = LocalSnackbarHost.current
    val coroutineScope = rememberCoroutineScope()
    // Keyed on all three inputs, so recomposition reuses the same FitCopier until one of them
    // changes.
    return remember(clipboardManager, snackbarHostState, coroutineScope) {
        FitCopier(clipboardManager, snackbarHostState, coroutineScope)
    }
}

/** Import a fit from the clipboard */
suspend fun importFitFromClipboard(
        clipboardManager: ClipboardManager,
): ValueOrError<FitHandle, String> {
    val clipboard =
            clipboardManager.getText()?.text
                    ?: return ValueOrError.failure("No text in the clipboard")
    val fit =
            fitFromEft(IxlavikContext.eveData, clipboard)
                    ?: return ValueOrError.failure(
                            "Clipboard doesn't contain a valid fit.\nSupported formats: EFT"
                    )
    // Reached only after a successful parse, so a failed import leaves the fit list untouched.
    val newFitHandle = IxlavikContext.fits.add(fit)
    return ValueOrError.success(newFitHandle)
}
