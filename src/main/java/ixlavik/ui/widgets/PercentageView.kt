/*
 * Draws a bordered horizontal bar whose filled share equals a fraction, with that fraction shown
 * as centered percentage text on top. One displayed value, either spring-animated or passed
 * straight through, drives both the rectangle width and the text, so they always match. A Canvas
 * drawn under the Text inside one Box paints the bar.
 */
package ixlavik.ui.widgets

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import eve.data.fractionAsPercentage

import ixlavik.ui.IxlavikTheme
import ixlavik.utils.darker

@Composable
fun PercentageView(
    value: Float,
    decimals: Int,

    animate: Boolean = true,

    filledColor: Color,
    unfilledColor: Color = filledColor.darker(0.3F),

    modifier: Modifier = Modifier,
) {
    // Only finite values are accepted; NaN or infinity would otherwise flow into both the width
    // product and the percentage text.
    if (value.isNaN() || value.isInfinite()) {
        throw IllegalArgumentException("Illegal value: $value")
    }

    val displayedValue =
        if (animate) {
            // While animating, each frame recomposes with the spring's current value, so text and
            // bar pass through in-between percentages together.
            animateFloatAsState(
                targetValue = value,
                animationSpec = spring(stiffness = 200.0F),
            ).value
        } else {
            value
        }

    // The draw lambda is remembered per color pair and displayed value, so a new lambda is built
    // only when one of them changes.
    val onDraw: DrawScope.() -> Unit =
        remember(unfilledColor, filledColor, displayedValue) {
            {
                // The whole canvas is first painted in the unfilled color, then the filled part is
                // drawn over it from the left edge.
                drawRect(color = unfilledColor)
                // The width is capped at the canvas width, so a value of 1.5 on a 200px bar fills
                // 200px rather than 300px.
                drawRect(
                    color = filledColor,
                    topLeft = Offset.Zero,
                    size =
                        Size(
                            width = (size.width * displayedValue).coerceAtMost(size.width),
                            height = size.height,
                        ),
                )
            }
        }

    Box(
        modifier =
            modifier
                .border(
                    width = 1.dp,
                    color = Color.Black,
                ),
    ) {
        // The canvas takes the Box's size without affecting it, so the bar's height comes from the
        // padded text.
        Canvas(
            modifier = Modifier.matchParentSize(),
            onDraw = onDraw,
        )
        Text(
            text = IxlavikTheme.textStyles.withShadow(displayedValue.fractionAsPercentage(decimals)),
            modifier =
                Modifier
                    .padding(4.dp)
                    .fillMaxWidth()
                    .align(Alignment.Center),
            style = IxlavikTheme.textStyles.percentageView,
            textAlign = TextAlign.Center,
        )
    }
}
