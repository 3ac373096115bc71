package ixlavik.ui.widgets

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ixlavik.ui.Tooltip
import ixlavik.ui.IxlavikTheme

/**
 * A cell's text, and what its tooltip shows; no tooltip when [tooltipContent] is null.
 */
class TextAndTooltip(val text: String, val tooltipContent: (@Composable () -> Unit)? = null)

@Composable
fun TextTooltip(
    text: String?,
    tooltipModifier: Modifier = Modifier,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // With no tooltip text, the content is shown bare and the modifier is not applied.
    if (text == null) {
        content()
    } else {
        IxlavikTheme.Tooltip(
            { Text(text, modifier = tooltipModifier) },
            modifier,
            content = content
        )
    }
}
