/*
 * Draws a shadow under a 1dp strip whose elevation follows how far the content is scrolled. The
 * strip is shifted up by its own height and clipped to the region below its bottom edge, so only
 * the downward part of the shadow shows.
 */
package ixlavik.ui.widgets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

@Composable
fun ScrollShadow(
    scrollState: ScrollState,
    modifier: Modifier,
) {
    val elevation by remember(scrollState) {
        // Elevation is half the scroll offset in integer pixels, capped at 3, so offsets 1, 4 and
        // 10 give 0, 2 and 3 dp; derivedStateOf reports a change only when this result changes.
        derivedStateOf { (scrollState.value / 2).coerceAtMost(3).dp }
    }
    Box(
        modifier
            .height(1.dp)
            .offset(y = (-1).dp)
            .clip(OpenBottomShape)
            .shadow(elevation = elevation),
    )
}

// Clips everything above the bottom edge, so only the part of the shadow below the box is drawn
private val OpenBottomShape =
    GenericShape { size, _ ->
        moveTo(size.width, size.height)
        // Float.MAX_VALUE makes the clip region reach far enough below the strip to take in any
        // shadow length.
        lineTo(size.width, Float.MAX_VALUE)
        lineTo(0F, Float.MAX_VALUE)
        lineTo(0F, size.height)
    }
