/*
 * Holds the app's visual constants in nested objects (colors, spacing, sizes and text styles),
 * which are reached through the IxlavikTheme properties along with an icon set. The invoke
 * operator wraps content in a light MaterialTheme built from the base colors and gives it the 14
 * sp default text style. Extension composables on IxlavikTheme wrap Material controls, passing on
 * a smaller set of parameters. Two Tooltip functions both place a surface 16 dp below the pointer;
 * one of them shows nothing extra when its tooltip content is null.
 */
package ixlavik.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The application's look: colors, spacing, sizes, text styles and icons, and the material theme that
 * [invoke] provides to its content.
 */
object IxlavikTheme {

    /**
     * These three colors are what invoke maps into the material palette as background, content and
     * error.
     */
    class BaseColors(val background: Color, val content: Color, val errorContent: Color)

    object Colors {
        private val base = BaseColors(
            background = Color(0xFFF4F4F6),
            content = Color(0xFF1C1C20),
            errorContent = Color(0xFFC62828),
        )

        /**
         * Returns the same private BaseColors instance on every call.
         */
        fun base() = base

        /** Text telling of a success. */
        val successContent = Color(0xFF2E7D32)

        /** The fills of the CPU and power use bars. */
        val cpu = Color(0xFF3D7CC9)
        /**
         * This is the fill of the power use bar, paired with cpu above.
         */
        val power = Color(0xFFC9653D)

        /** The fill of the keys in the fit editor's key shortcuts tooltip. */
        fun fitEditorKeyShortcutsTooltipKeysBackground() = Color(0xFFE4E4EA)
    }

    /**
     * A dp spacing scale from 2 dp to 40 dp. horizontalEdgeMargin has the same value as medium, 12
     * dp, but is a separate name for the margin at panel edges.
     */
    object Spacing {
        val xxxsmall = 2.dp
        val xxsmall = 4.dp
        val xsmall = 6.dp
        val small = 8.dp
        val medium = 12.dp
        val larger = 16.dp
        val xlarge = 20.dp
        val xxlarge = 28.dp
        val xxxlarge = 40.dp
        val horizontalEdgeMargin = 12.dp
    }

    /**
     * Fixed widths in dp for dialogs, panels and columns, plus the size of the default skill set
     * icon.
     */
    object Sizes {
        val aboutDialogWidth = 420.dp
        val defaultSkillSetIcon = 16.dp
        val fitStatsCaptionColumnWidth = 90.dp
        val fitStatsPercentageViewWidth = 120.dp
        val fitsPanelWidth = 240.dp
        val fitStatsPanelWidth = 380.dp
    }

    /**
     * Each heading is Medium weight, and the headings step from 28 sp down to 14 sp. caption and
     * the section extra info share the same gray color.
     */
    object TextStyles {
        val default = TextStyle(fontSize = 14.sp)
        val caption = TextStyle(fontSize = 12.sp, color = Color(0xFF5F6068))
        val hugeTitle = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Medium)
        val largeHeading = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium)
        val mediumHeading = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
        val smallHeading = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
        val tooltipRegular = TextStyle(fontSize = 12.sp)
        val percentageView = TextStyle(fontSize = 12.sp, color = Color.White)

        /** The usage figures after a fit editor section's title. */
        val fitEditorSectionTitleExtraInfo = SpanStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, color = Color(0xFF5F6068))

        /**
         * This reads LocalContentColor, so it must be called from a composable. It keeps caption's
         * 12 sp size but uses the surrounding content color at 70% opacity instead of caption's
         * fixed gray.
         */
        @Composable
        fun detailedText() = caption.copy(color = LocalContentColor.current.copy(alpha = 0.7f))

        /** The text with a dark shadow, so that it stays readable over any background. */
        fun withShadow(text: String) = buildAnnotatedString {
            // The Shadow has the default zero offset, so the 2 px blur forms a halo around the
            // glyphs rather than a drop shadow.
            withStyle(SpanStyle(shadow = Shadow(color = Color.Black, blurRadius = 2f))) {
                append(text)
            }
        }
    }

    /**
     * These properties point at the nested objects, so call sites can write
     * IxlavikTheme.spacing.small and similar.
     */
    val colors = Colors
    val spacing = Spacing
    val sizes = Sizes
    val textStyles = TextStyles
    /**
     * This is the Outlined style from Material's icon sets.
     */
    val iconStyle = Icons.Outlined

    @Composable
    operator fun invoke(content: @Composable () -> Unit) {
        // Only background, surface, error and the two on-colors are set. Every other palette slot
        // keeps the lightColors default.
        MaterialTheme(
            colors = lightColors(
                background = colors.base().background,
                surface = Color.White,
                onBackground = colors.base().content,
                onSurface = colors.base().content,
                error = colors.base().errorContent,
            )
        ) {
            // ProvideTextStyle merges the default style into whatever text style the content
            // already inherits.
            ProvideTextStyle(textStyles.default, content)
        }
    }
}

/**
 * Passes the arguments through to the Material Checkbox unchanged.
 */
@Composable
fun IxlavikTheme.Checkbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) = androidx.compose.material.Checkbox(checked, onCheckedChange, modifier, enabled)

/**
 * Passes the arguments through to the Material Switch, which keeps its default enabled state.
 */
@Composable
fun IxlavikTheme.Switch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
) = androidx.compose.material.Switch(checked, onCheckedChange, modifier)

/**
 * This overload takes a plain String and supports an error state and a visual transformation.
 */
@Composable
fun IxlavikTheme.OutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    singleLine: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) = androidx.compose.material.OutlinedTextField(
    value, onValueChange, modifier,
    label = label, isError = isError, visualTransformation = visualTransformation, singleLine = singleLine
)

/**
 * This overload takes a TextFieldValue, so the caller also controls the selection and cursor.
 */
@Composable
fun IxlavikTheme.OutlinedTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: (@Composable () -> Unit)? = null,
    singleLine: Boolean = false,
) = androidx.compose.material.OutlinedTextField(value, onValueChange, modifier, label = label, singleLine = singleLine)

/** Shows [tooltipContent] next to the pointer while it hovers over [content]; none when it is null. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun IxlavikTheme.Tooltip(
    tooltipContent: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // With no tooltip content, the content is drawn without a TooltipArea.
    if (tooltipContent == null) {
        content()
        return
    }
    // The tooltip surface has elevation 4 dp, the tooltip text style and small padding.
    // CursorPoint places it 16 dp below the pointer.
    TooltipArea(
        tooltip = {
            Surface(elevation = 4.dp) {
                ProvideTextStyle(textStyles.tooltipRegular) {
                    Box(Modifier.padding(spacing.small)) {
                        tooltipContent()
                    }
                }
            }
        },
        modifier = modifier,
        tooltipPlacement = TooltipPlacement.CursorPoint(offset = DpOffset(0.dp, 16.dp)),
        content = content,
    )
}

/** Shows [content] next to the pointer while it hovers over [icon], [fadeInDelayMs] after it comes. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Tooltip(
    theme: IxlavikTheme,
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    fadeInDelayMs: Int = 500,
    icon: @Composable () -> Unit,
) {
    // Unlike the extension above, this one takes the theme as a parameter, lets the caller set the
    // show delay, and adds no padding around the content.
    TooltipArea(
        tooltip = {
            Surface(elevation = 4.dp) {
                ProvideTextStyle(theme.textStyles.tooltipRegular, content)
            }
        },
        modifier = modifier,
        delayMillis = fadeInDelayMs,
        tooltipPlacement = TooltipPlacement.CursorPoint(offset = DpOffset(0.dp, 16.dp)),
        content = icon,
    )
}
