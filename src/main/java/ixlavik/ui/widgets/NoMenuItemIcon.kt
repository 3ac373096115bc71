/*
 * Composable that emits no UI, for use as an empty icon slot.
 */
package ixlavik.ui.widgets

import androidx.compose.runtime.Composable

internal val NoMenuItemIcon: @Composable (() -> Unit) = {
    
}
