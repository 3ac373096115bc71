/*
 * Checks in a Compose UI test that key shortcuts on a text field fire only on their exact key
 * combinations. Two handlers count their runs, keys are sent to the clicked field, and the counts
 * are compared with how many presses matched.
 */
package compose.input

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.test.withKeysDown
import kotlin.test.Test
import kotlin.test.assertEquals

class KeyShortcutTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a shortcut runs when exactly its keys are pressed in the focused field, before the field`() =
        runComposeUiTest {
            var text by mutableStateOf("")
            var confirmed = 0
            var cut = 0
            setContent {
                BasicTextField(
                    text,
                    { text = it },
                    Modifier.testTag("field")
                        .onKeyShortcut(KeyShortcut.anyEnter(), onPreview = true) { confirmed++ }
                        .onKeyShortcut(listOf(KeyShortcut(Key.X, ctrl = true)), onPreview = true) { cut++ },
                )
            }
            val field = onNodeWithTag("field")
            // Clicking gives the field focus, so the key input below reaches its handlers.
            field.performClick()

            field.performKeyInput {
                pressKey(Key.Enter)
                pressKey(Key.NumPadEnter)
                // Shift is an extra modifier here, so this press does not count.
                withKeyDown(Key.ShiftLeft) { pressKey(Key.Enter) }
            }
            // Enter and NumPadEnter both count; the Shift+Enter does not.
            assertEquals(2, confirmed)

            field.performKeyInput {
                pressKey(Key.X)
                // Plain X, Ctrl+Shift+X and Ctrl+C each differ from Ctrl+X, so the count stays at
                // zero.
                withKeysDown(listOf(Key.CtrlLeft, Key.ShiftLeft)) { pressKey(Key.X) }
                withKeyDown(Key.CtrlLeft) { pressKey(Key.C) }
            }
            assertEquals(0, cut)
            field.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.X) } }
            assertEquals(1, cut)
        }
}
