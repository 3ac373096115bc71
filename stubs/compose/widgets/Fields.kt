// Stands in for the author's Compose library (compose.widgets): the dropdown field, the auto-suggest text field and the suffix transformation.
package compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.window.PopupProperties
import compose.input.KeyShortcut

/**
 * A read-only field showing the chosen one of [elements] (the first at first) that opens a menu of them all;
 * choosing one calls [onSelect].
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun <T> DropdownField(
    elements: List<T>,
    onSelect: (index: Int, element: T) -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = TextFieldDefaults.TextFieldShape,
) {
    var selectedIndex by remember { mutableIntStateOf(0) }
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded, onExpandedChange = { expanded = it }, modifier) {
        TextField(
            value = elements.getOrNull(selectedIndex)?.toString() ?: "",
            onValueChange = { },
            readOnly = true,
            singleLine = true,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            shape = shape,
        )
        ExposedDropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            elements.forEachIndexed { index, element ->
                DropdownMenuItem(
                    onClick = {
                        expanded = false
                        selectedIndex = index
                        onSelect(index, element)
                    }
                ) {
                    Text(element.toString())
                }
            }
        }
    }
}

/** Supplies the text field of an [AutoSuggestTextField]. */
interface AutoSuggestTextFieldProvider {
    @Composable
    fun provideTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, textFieldModifier: Modifier)
}

private class OutlinedTextFieldProvider(private val label: (@Composable () -> Unit)?) : AutoSuggestTextFieldProvider {
    @Composable
    override fun provideTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, textFieldModifier: Modifier) =
        OutlinedTextField(value, onValueChange, textFieldModifier, label = label, singleLine = true)
}

/**
 * A text field that, as the user edits it, shows the suggestions [autoSuggest] gives for its text (none when it
 * gives null) in a menu that leaves the focus in the field. Up and Down move through the suggestions, Enter or a
 * click chooses one and Escape closes them; [suggestOnEmptyText] keys ask for suggestions while the text is empty.
 * A chosen suggestion's [suggestionText] replaces the text and is reported with [onUserValueChange], then the
 * suggestion and its index with [onSuggestionChosen]. [suggestionContent] shows a suggestion, given the text asked for.
 */
@Composable
fun <T> AutoSuggestTextField(
    autoSuggest: suspend (String) -> List<T>?,
    suggestionText: (T) -> String,
    onUserValueChange: (String) -> Unit,
    onSuggestionChosen: (suggestion: T, index: Int) -> Unit,
    modifier: Modifier = Modifier,
    suggestOnEmptyText: Collection<KeyShortcut> = emptyList(),
    label: (@Composable () -> Unit)? = null,
    provideTextField: AutoSuggestTextFieldProvider = OutlinedTextFieldProvider(label),
    suggestionContent: @Composable (suggestion: T, query: String) -> Unit = { suggestion, _ -> Text(suggestionText(suggestion)) },
) {
    var value by remember { mutableStateOf(TextFieldValue()) }
    // The text to suggest for; null when no suggestions are wanted
    var query: String? by remember { mutableStateOf(null) }
    var suggestions: List<T>? by remember { mutableStateOf(null) }
    var selectedIndex by remember { mutableIntStateOf(0) }
    LaunchedEffect(query) {
        suggestions = query?.let { autoSuggest(it) }
        selectedIndex = 0
    }
    val shown = suggestions?.takeIf { query != null && it.isNotEmpty() }

    fun choose(index: Int, suggestion: T) {
        val text = suggestionText(suggestion)
        value = TextFieldValue(text, TextRange(text.length))
        query = null
        onUserValueChange(text)
        onSuggestionChosen(suggestion, index)
    }

    val keyModifier = Modifier.onPreviewKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        when {
            shown != null && event.key == Key.DirectionDown -> selectedIndex = (selectedIndex + 1).coerceAtMost(shown.lastIndex)
            shown != null && event.key == Key.DirectionUp -> selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
            shown != null && event.key == Key.Escape -> query = null
            shown != null && KeyShortcut.anyEnter().any { it.matches(event) } ->
                choose(selectedIndex, shown[selectedIndex])
            value.text.isEmpty() && suggestOnEmptyText.any { it.matches(event) } -> query = ""
            else -> return@onPreviewKeyEvent false
        }
        true
    }

    Box {
        provideTextField.provideTextField(
            value = value,
            onValueChange = { newValue ->
                if (newValue.text != value.text) {
                    query = newValue.text.ifEmpty { null }
                    onUserValueChange(newValue.text)
                }
                value = newValue
            },
            textFieldModifier = modifier
                .then(keyModifier)
                .onFocusChanged { if (!it.isFocused) query = null },
        )
        DropdownMenu(
            expanded = shown != null,
            onDismissRequest = { query = null },
            properties = PopupProperties(focusable = false),
        ) {
            shown?.forEachIndexed { index, suggestion ->
                DropdownMenuItem(
                    onClick = { choose(index, suggestion) },
                    modifier = if (index == selectedIndex)
                        Modifier.background(MaterialTheme.colors.onSurface.copy(alpha = 0.12f))
                    else Modifier
                ) {
                    suggestionContent(suggestion, query.orEmpty())
                }
            }
        }
    }
}

/**
 * Shows the text followed by the [suffix] made for it, drawn in [suffixStyle]; the cursor stays within the text.
 */
class AppendSuffixTransformation(
    private val suffix: (AnnotatedString) -> String,
    private val suffixStyle: SpanStyle,
) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val transformed = buildAnnotatedString {
            append(text)
            withStyle(suffixStyle) { append(suffix(text)) }
        }
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = offset
            override fun transformedToOriginal(offset: Int) = offset.coerceAtMost(text.length)
        }
        return TransformedText(transformed, offsetMapping)
    }
}
