// Stands in for the author's Compose library (compose.widgets): the scrollable box and the raised button.
package compose.widgets

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A box with a vertical scrollbar; [content] gets the modifier that makes its element scroll.
 */
@Composable
fun VerticallyScrollableBox(modifier: Modifier = Modifier, content: @Composable BoxScope.(scrollModifier: Modifier) -> Unit) {
    val scrollState = rememberScrollState()
    Box(modifier) {
        content(Modifier.verticalScroll(scrollState))
        VerticalScrollbar(rememberScrollbarAdapter(scrollState), Modifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
}

/** A raised button showing [text]. */
@Composable
fun RaisedButtonWithText(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier) {
        Text(text)
    }
}
