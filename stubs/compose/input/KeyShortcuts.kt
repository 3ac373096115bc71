// Stands in for the author's Compose library (compose.input): key shortcuts and the modifier that runs them.
package compose.input

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * A key together with the modifier keys that must be held, exactly, for a key event to match.
 */
data class KeyShortcut(
    val key: Key,
    val ctrl: Boolean = false,
    val meta: Boolean = false,
    val alt: Boolean = false,
    val shift: Boolean = false,
) {
    fun matches(event: KeyEvent): Boolean =
        event.key == key && event.isCtrlPressed == ctrl && event.isMetaPressed == meta &&
            event.isAltPressed == alt && event.isShiftPressed == shift

    companion object {
        /** Enter on the main keyboard or on the numeric keypad. */
        fun anyEnter(): List<KeyShortcut> = listOf(KeyShortcut(Key.Enter), KeyShortcut(Key.NumPadEnter))
    }
}

/** The receiver of a shortcut's action. */
class KeyShortcutProcessingScope internal constructor()

private val processingScope = KeyShortcutProcessingScope()

/**
 * Runs [action] when a key press matching one of [shortcuts] reaches this element, that is while it or a child has
 * focus, and consumes the event. With [onPreview] the press is handled before the focused child sees it.
 */
fun Modifier.onKeyShortcut(
    shortcuts: Collection<KeyShortcut>,
    onPreview: Boolean = false,
    action: KeyShortcutProcessingScope.() -> Unit,
): Modifier {
    val handler = { event: KeyEvent ->
        val matches = event.type == KeyEventType.KeyDown && shortcuts.any { it.matches(event) }
        if (matches) processingScope.action()
        matches
    }
    return if (onPreview) onPreviewKeyEvent(handler) else onKeyEvent(handler)
}

/** Runs [action] when [key] is pressed with no modifier keys; see the other overload. */
fun Modifier.onKeyShortcut(
    key: Key,
    onPreview: Boolean = false,
    action: KeyShortcutProcessingScope.() -> Unit,
): Modifier = onKeyShortcut(listOf(KeyShortcut(key)), onPreview, action)
