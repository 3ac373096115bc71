/*
 * Renders given snackbar data with the Material Snackbar, width-capped.
 */
package ixlavik.ui.widgets

import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.SnackbarData
import androidx.compose.material.Snackbar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val WidthCappedSnackbar: @Composable ((SnackbarData) -> Unit) = { snackbarData: SnackbarData ->
	Snackbar(snackbarData, modifier = Modifier.widthIn(max = 600.dp))
}
