/*
 * Drives a selectable lazy column of 20 items with clicks and keys, and checks the selected index
 * after each step and that the selection is scrolled into view.
 */
package compose.widgets

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import compose.utils.focusWhenClicked
import kotlin.test.Test
import kotlin.test.assertEquals

class LazyColumnExtTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the selection follows clicks and moves with the arrow and page keys, within the list`() = runComposeUiTest {
        // Index 19 is the last of the 20 items below, so moves stop there.
        val selection = singleItemSelectionModel(maxIndex = 19)
        setContent {
            val listState = rememberLazyListState()
            // Five 20 dp items fill a 100 dp page
            LazyColumnExt(
                modifier = Modifier.size(200.dp, 100.dp).testTag("list")
                    .focusWhenClicked()
                    .moveSelectionWithKeys(selection, listState::itemsInPage),
                state = listState,
                selectionModel = selection,
                selectedItemBackground = Color.Gray,
            ) {
                items(20) { Text("Item $it", Modifier.height(20.dp)) }
            }
        }
        onNodeWithText("Item 2").performClick()
        assertEquals(2, selection.selectedIndex)

        val list = onNodeWithTag("list")
        fun press(key: Key, expected: Int) {
            list.performKeyInput { pressKey(key) }
            assertEquals(expected, selection.selectedIndex)
        }
        // Arrow keys move one item at a time.
        press(Key.DirectionDown, 3)
        press(Key.DirectionUp, 2)
        // With five items per page, each PageDown adds five: 2 becomes 7, then 12.
        press(Key.PageDown, 7)
        press(Key.PageDown, 12)
        onNodeWithText("Item 12").assertIsDisplayed()
        press(Key.PageDown, 17)
        // From 17 a full page would reach 22, so the move is clamped to the last index, 19.
        press(Key.PageDown, 19)
        onNodeWithText("Item 19").assertIsDisplayed()
        // PageUp goes back five items at a time, and the list scrolls so the new selection is
        // shown.
        press(Key.PageUp, 14)
        onNodeWithText("Item 14").assertIsDisplayed()
        press(Key.PageUp, 9)
        press(Key.PageUp, 4)
        // From 4 a page up would give -1, so the selection stops at the first index.
        press(Key.PageUp, 0)
        // At index 0 an up arrow leaves the selection unchanged.
        press(Key.DirectionUp, 0)
        onNodeWithText("Item 0").assertIsDisplayed()
    }
}
