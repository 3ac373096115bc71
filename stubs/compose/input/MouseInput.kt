// Stands in for the author's Compose library (compose.input): the mouse-press modifier.
package compose.input

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent

/**
 * Runs [onPress] when a pointer button goes down on this element; with [consumeEvent] the press is consumed, so
 * enclosing elements don't act on it too.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.onMousePress(consumeEvent: Boolean = false, onPress: () -> Unit): Modifier =
    onPointerEvent(PointerEventType.Press) { event ->
        onPress()
        if (consumeEvent) event.changes.forEach { it.consume() }
    }
