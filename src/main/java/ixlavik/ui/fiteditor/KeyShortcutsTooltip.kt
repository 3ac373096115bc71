/*
 * Renders a tooltip panel that lists keyboard shortcuts for the fit editor, with one row per entry
 * of KEY_SHORTCUTS_TOOLTIP_CONTENTS. Each row pairs a description on the left with one or more
 * keycap-styled key labels on the right, separated by "or". All key labels share one centered text
 * style. Its font metrics are read once for the panel and used to nudge individual key glyphs
 * upward by a fraction of the x-height. The panel is exposed as a single composable lambda held by
 * a singleton object.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import org.jetbrains.skiko.OS
import org.jetbrains.skiko.hostOs
import ixlavik.ui.IxlavikTheme
import ixlavik.utils.rememberLocalFontMetrics

internal object KeyShortcutsTooltip {
    /**
     * Assigned in the init block, which runs when the object is first accessed, so reading content
     * never finds this lateinit uninitialized.
     */
    internal lateinit var content: @Composable (() -> Unit)

     init {
        content = composableLambdaInstance(
            -1002516269, false,
            @Composable {
                // Stacks the shortcut rows with xsmall spacing between them, inside small padding
                // on every side.
                Column(
                    modifier =
                        Modifier.padding(
                            horizontal = IxlavikTheme.spacing.small,
                            vertical = IxlavikTheme.spacing.small,
                        ),
                    verticalArrangement =
                        Arrangement.spacedBy(IxlavikTheme.spacing.xsmall),
                ) {
                    // Centered copy of the tooltip style, so a short key label sits in the middle
                    // of its keycap, which is at least 40dp wide.
                    val keyTextStyle =
                        IxlavikTheme.textStyles.tooltipRegular
                            .copy(textAlign = TextAlign.Center)
                    // Metrics come from keyTextStyle, the style the keys are drawn with, so the
                    // xHeight used below matches the key glyphs.
                    val keyFontMetrics by rememberLocalFontMetrics(keyTextStyle)
                    // Each entry destructures into a description string and a list of alternative
                    // shortcuts for it.
                    for ((desc, displayedShortcuts) in KEY_SHORTCUTS_TOOLTIP_CONTENTS) {
                        // The fixed 360dp width keeps every row ending at the same right edge,
                        // whatever the length of its description.
                        Row(
                            modifier = Modifier.width(360.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the description all the width left after the keys
                            // are measured, and maxLines = 1 cuts a long description instead of
                            // wrapping it.
                            Text(
                                text = desc,
                                modifier = Modifier.weight(1f),
                                maxLines = 1,
                                style = IxlavikTheme.textStyles.tooltipRegular,
                            )
                            for ((index, displayedShortcut) in displayedShortcuts.withIndex()) {
                                // verticalShift may be null, which means the key is not shifted.
                                val (key, verticalShift) = displayedShortcut
                                // Background and border come before padding and absoluteOffset in
                                // the chain, so the keycap box stays in place and only the text
                                // inside it moves. For example, a verticalShift of 0.5 with an
                                // xHeight of 10px gives -5, which moves the glyph up 5px, while
                                // null gives 0.
                                Text(
                                    text = key,
                                    modifier =
                                        Modifier
                                            .clip(
                                                RoundedCornerShape(4.dp),
                                            ).widthIn(min = 40.dp)
                                            .background(
                                                color =
                                                    IxlavikTheme.colors
                                                        .fitEditorKeyShortcutsTooltipKeysBackground(),
                                            ).border(
                                                width =
                                                    if (hostOs ==
                                                        OS.Windows
                                                    ) {
                                                        // Windows hosts get a 0.5dp keycap border, and every
                                                        // other OS gets 1dp.
                                                        0.5.dp
                                                    } else {
                                                        1.dp
                                                    },
                                                color =
                                                    LocalContentColor.current,
                                                shape =
                                                    RoundedCornerShape(4.dp),
                                            ).padding(
                                                horizontal = 10.dp,
                                                vertical = 4.dp,
                                            ).absoluteOffset {
                                                // Shift the key up by a fraction of the font's x-height
                                                val verticalOffset =
                                                    verticalShift?.let {
                                                        -it * keyFontMetrics.xHeight
                                                    } ?: 0
                                                // absoluteOffset works in whole pixels, so the
                                                // product is truncated by toInt. Unlike offset, it
                                                // is not mirrored in right-to-left layouts.
                                                IntOffset(0, verticalOffset.toInt())
                                            },
                                    maxLines = 1,
                                    style = keyTextStyle,
                                )
                                // A separator goes only between keys. Three shortcuts get two "or"
                                // labels, a single shortcut gets none, and an empty list draws
                                // nothing after the description.
                                if (index < (displayedShortcuts.lastIndex)) {
                                    Text(
                                        text = "or",
                                        modifier =
                                            Modifier.padding(
                                                horizontal =
                                                    8.dp
                                            ),
                                    )
                                }
                            }
                        }
                    }
                }
            },
        ) as @Composable (() -> Unit)
    }
}
