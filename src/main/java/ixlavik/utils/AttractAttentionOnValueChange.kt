package ixlavik.utils

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind

/**
 * Shows [content], briefly highlighted each time [value] changes; not when it is first shown.
 */
@Composable
fun AttractAttentionOnValueChange(value: Any?, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val highlight = remember { Animatable(0f) }
    // A one-element array, so the effect can update it without triggering recomposition. It starts
    // at the first value, so the first run does not highlight.
    val shownValue = remember { arrayOf(value) }
    // Compared with equals. If the value changes mid-fade, this effect is cancelled and restarts
    // from full highlight.
    LaunchedEffect(value) {
        if (value != shownValue[0]) {
            shownValue[0] = value
            // The highlight jumps to full and fades to 0 over 1000 ms, reaching 0.3 alpha at its
            // peak.
            highlight.snapTo(1f)
            highlight.animateTo(0f, tween(durationMillis = 1000))
        }
    }
    val color = MaterialTheme.colors.primary
    // Read only when drawing, so the animation doesn't recompose the content
    Box(modifier.drawBehind { drawRect(color.copy(alpha = 0.3f * highlight.value)) }) {
        content()
    }
}
