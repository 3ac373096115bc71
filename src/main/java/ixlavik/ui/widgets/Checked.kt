/*
 * Builds toggleable rows that show a check indicator before caller-supplied content, plus
 * text-only shortcuts. CheckmarkedText and CheckboxedText put single-line ellipsized text into
 * CheckmarkedRow or CheckboxedRow. Those pick an indicator and hand everything to CheckedRow. That
 * makes the whole row toggleable and dims it when disabled. No checked state is stored here: a
 * click reports the negated value through onCheckedChange, and the caller must pass it back in as
 * checked.
 */
package ixlavik.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.icons.outlined.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import ixlavik.ui.Checkbox
import ixlavik.ui.IxlavikTheme

/** A text with a checkmark next to it; clicking the row toggles the checked state. */
@Composable
fun CheckmarkedText(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) =
    CheckmarkedRow(checked, onCheckedChange, enabled, modifier) {
        TextNearCheck(text)
    }

/** A text with a checkbox next to it; clicking the row toggles the checked state. */
@Composable
fun CheckboxedText(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) =
    CheckboxedRow(checked, onCheckedChange, enabled, modifier) {
        // Same text as CheckmarkedText, so the two text variants differ only in the indicator
        // drawn.
        TextNearCheck(text)
    }

// Single-line text shown beside the check.
@Composable
private fun TextNearCheck(text: String) =
    Text(
        text = text,
        modifier = Modifier.padding(vertical = IxlavikTheme.spacing.xxsmall),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )

/** A toggleable row where the checked state is indicated by a checkmark. */
@Composable
fun CheckmarkedRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) =
    CheckedRow(checked, onCheckedChange, enabled, modifier, check = { checked -> Checkmark(checked) }, content)

/** A toggleable row where the checked state is indicated by a checkbox. */
@Composable
fun CheckboxedRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) =
    CheckedRow(checked, onCheckedChange, enabled, modifier,
        check = { checked -> IxlavikTheme.Checkbox(checked, null, enabled = enabled) },
        content)

// A checkmark sized to the current text size; empty space when unchecked.
@Composable
internal fun Checkmark(checked: Boolean) =
    Box(Modifier.padding(IxlavikTheme.spacing.xxxsmall).size(with(LocalDensity.current) { LocalTextStyle.current.fontSize.toDp() }),
        contentAlignment = Alignment.TopStart) {
        // The Box keeps its size when unchecked, so toggling never shifts the text sideways.
        if(checked) {
            // The icon fills a box sized from the font size converted to dp, e.g. a 16sp style
            // gives 16dp at font scale 1 and 24dp at font scale 1.5.
            Icon(IxlavikTheme.iconStyle.Check, "Check box", Modifier.fillMaxSize())
        }
    }

/**
 * The check slot gets the current state; the checkbox variant passes a null change handler so only
 * the row's toggleable reacts to clicks.
 */
@Composable
private fun CheckedRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier,
    check: @Composable RowScope.(Boolean) -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    // Provided as LocalContentAlpha, so both the indicator and the content dim together when
    // disabled.
    val contentAlpha = if (enabled) ContentAlpha.high else ContentAlpha.disabled
    CompositionLocalProvider(LocalContentAlpha provides contentAlpha) {
        // The caller's modifier comes first and toggleable precedes padding, so the padded area is
        // also clickable.
        Row(modifier
                .toggleable(checked, enabled = enabled, onValueChange = onCheckedChange)
                .padding(start = IxlavikTheme.spacing.xxxsmall, end = IxlavikTheme.spacing.xsmall),
            Arrangement.Start,
            Alignment.CenterVertically) {

            // Drawn before content, so the indicator always sits at the row's start.
            check(checked)
            content()
        }
    }
}
