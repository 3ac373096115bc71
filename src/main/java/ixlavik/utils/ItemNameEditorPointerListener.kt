/*
 * Provides a pointer-event handler object whose invocation ignores every event.
 */
package ixlavik.utils

import androidx.compose.ui.input.pointer.PointerEvent

private object ItemNameEditorPointerListener: (PointerEvent) -> Unit {
    override fun invoke(event: PointerEvent) {
    }
}
