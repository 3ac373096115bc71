package ixlavik.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ixlavik.ui.Icons
import ixlavik.ui.IxlavikTheme

/**
 * A button with the menu icon that opens a dropdown menu of [content], which is given the function that closes the
 * menu.
 */
@Composable
fun MenuButton(
    contentDescription: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(closeMenu: () -> Unit) -> Unit,
) {
    // Each button keeps its own open flag, which is not saved across leaving composition.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.MenuImageVector, contentDescription)
        }
        // Clicking outside or pressing Escape closes the menu through onDismissRequest.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Clicking an item does not close the menu by itself. Items must call the given lambda
            // to close it.
            content { expanded = false }
        }
    }
}

/**
 * An item of a dropdown menu: its [icon] (none by default) and [text].
 */
@Composable
fun MenuItem(
    text: String,
    onClick: () -> Unit,
    icon: @Composable () -> Unit = NoMenuItemIcon,
) {
    DropdownMenuItem(onClick = onClick) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The default icon emits nothing, so spacedBy adds no gap before the text.
            icon()
            Text(text)
        }
    }
}
