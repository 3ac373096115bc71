// Stands in for the author's Compose library (compose.utils): the equal-room arrangement and focusWhenClicked.
package compose.utils

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import compose.input.onMousePress
import kotlin.math.roundToInt

/**
 * Splits the width into as many equal parts as there are children and centers each child in its part.
 */
val Arrangement.equalRoomCentered: Arrangement.Horizontal
    get() = EqualRoomCentered

private object EqualRoomCentered : Arrangement.Horizontal {
    override fun Density.arrange(
        totalSize: Int,
        sizes: IntArray,
        layoutDirection: LayoutDirection,
        outPositions: IntArray,
    ) {
        val room = totalSize.toFloat() / sizes.size
        sizes.forEachIndexed { index, size ->
            val part = if (layoutDirection == LayoutDirection.Ltr) index else sizes.lastIndex - index
            outPositions[index] = (room * part + (room - size) / 2).roundToInt()
        }
    }
}

/**
 * Makes the element focusable and gives it the focus when it is pressed.
 */
fun Modifier.focusWhenClicked(): Modifier = composed {
    val focusRequester = remember { FocusRequester() }
    focusRequester(focusRequester)
        .focusable()
        .onMousePress { focusRequester.requestFocus() }
}
