package ixlavik.ui

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.staticCompositionLocalOf
import ixlavik.FitHandle

/**
 * Opens fits in the window that provides it, or in secondary windows.
 */
interface FitOpener {
    val canOpenFitsInCurrentWindow: Boolean

    fun openFitInCurrentWindow(newFitHandle: FitHandle)

    fun openFitInSecondaryWindow(newFitHandle: FitHandle)
}

/** Opens the fit in the current window when it can, else in a secondary window. */
fun FitOpener.openFitPreferCurrentWindow(fitHandle: FitHandle) {
    if (canOpenFitsInCurrentWindow)
        openFitInCurrentWindow(fitHandle)
    else
        openFitInSecondaryWindow(fitHandle)
}

val LocalFitOpener = staticCompositionLocalOf<FitOpener> { error("No FitOpener provided") }

val LocalSnackbarHost = staticCompositionLocalOf<SnackbarHostState> { error("No SnackbarHostState provided") }
