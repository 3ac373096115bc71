/*
 * Shows a single-line text field for renaming an item, with the whole name selected and focus
 * taken once when it first appears. Enter passes the current text to onRename and then ends
 * editing, Escape ends editing without renaming, and losing focus also ends editing.
 */
package ixlavik.utils

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import compose.input.KeyShortcut
import compose.input.onKeyShortcut
import compose.input.onMousePress
import kotlinx.coroutines.launch
import ixlavik.ui.IxlavikTheme

@Composable
fun ItemNameEditor(
    itemName: String,
    modifier: Modifier,
    onRename: (String) -> Unit,
    onEditingFinished: () -> Unit,
) {
    // The selection covers 0 to length, so typing replaces the whole name. The remember has no
    // key, so a later change to itemName does not reset the text.
    var textFieldValue by remember {
        mutableStateOf(
            TextFieldValue(itemName, selection = TextRange(0, itemName.length))
        )
    }
    // Holds the previous focus state, so only a change from focused to unfocused ends editing, not
    // the initial unfocused state.
    var hasFocus by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val color = LocalContentColor.current
    val coroutineScope = rememberCoroutineScope()

    BasicTextField(
        value = textFieldValue,
        onValueChange = { textFieldValue = it },
        modifier = modifier
            .onKeyShortcut(KeyShortcut.anyEnter(), onPreview = true) {
                // onRename runs before onEditingFinished, so the new name is reported first.
                onRename(textFieldValue.text)
                onEditingFinished()
            }.onKeyShortcut(Key.Escape, onPreview = true) {
                onEditingFinished()
            }.focusRequester(focusRequester)
            .onFocusChanged {
                // Finish editing when the field loses focus
                if (hasFocus && !it.hasFocus) coroutineScope.launch { onEditingFinished() }
                // This is set after the check, so the check compares against the previous state.
                hasFocus = it.hasFocus
            }.onMousePress(consumeEvent = true) { },
        textStyle = IxlavikTheme.textStyles.default.copy(color = color),
        cursorBrush = SolidColor(color),
        singleLine = true,
    )

    // The Unit key runs this once, on first composition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
