/*
 * Draws a full-width strip at the bottom of the window. A divider line sits above a row whose only
 * content is a settings icon button, placed at the right end by Arrangement.End. Clicking the
 * button calls onOpenSettings.
 */
package ixlavik.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Column

/**
 * The bar at the bottom of the main window, with the button that opens the settings.
 */
@Composable
fun BottomStatusBar(onOpenSettings: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()) {
        Divider()
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = IxlavikTheme.spacing.horizontalEdgeMargin),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The content description gives the icon-only button its accessible label.
            IconButton(onClick = onOpenSettings) {
                Icons.Settings(contentDescription = "Settings")
            }
        }
    }
}
