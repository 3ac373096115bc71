/*
 * Declares the fit editor's key bindings as KeyShortcut values, plus a fixed list of tooltip rows
 * that show those keys as text with per-OS vertical shifts. The tooltip rows spell out the keys by
 * hand rather than reading them from FitEditorKeyShortcuts, so a rebinding must be mirrored in
 * both places. Every hostOs check runs once, when the file's properties or the object are first
 * initialized.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import compose.input.KeyShortcut
import org.jetbrains.skiko.OS
import org.jetbrains.skiko.hostOs
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.Tooltip

/**
 * Vertical shift for the arrow glyph labels, chosen from hostOs. Hosts other than macOS and
 * Windows get null, which is passed on as is.
 */
private val ArrowsVerticalShiftMultiplier = when (hostOs) {
    OS.MacOS -> 0.05F
    OS.Windows -> 0.2F
    else -> null
}

/**
 * Vertical shift for the lowercase word labels "enter" and "space", with the same null result on
 * other hosts.
 */
private val LowercaseTextShiftMultiplier = when (hostOs) {
    OS.MacOS -> 0.1F
    OS.Windows -> 0.2F
    else -> null
}

/**
 * One entry per tooltip row. Rows given plain strings, such as "O" and "H", go through the
 * secondary constructor, which maps each string with DisplayedKeyShortcut's one-argument
 * constructor. The "del" and "⌫" shifts are fixed on every host, unlike the shared multipliers.
 */
internal val KEY_SHORTCUTS_TOOLTIP_CONTENTS = listOf(
    KeyShortcutDescription(
        text = "Start editing slot",
        displayedKeyShortcuts = arrayOf(
            DisplayedKeyShortcut(text = "enter", bottomVerticalShiftMultiplier = LowercaseTextShiftMultiplier),
            DisplayedKeyShortcut("F2"),
        )
    ),
    KeyShortcutDescription(
        text = "Clear slot",
        displayedKeyShortcuts = arrayOf(
            DisplayedKeyShortcut("del", bottomVerticalShiftMultiplier = 0.1F),
            DisplayedKeyShortcut("⌫", bottomVerticalShiftMultiplier = 0.05F),
        )
    ),
    KeyShortcutDescription(
        text = "Scroll through item variants",
        displayedKeyShortcuts = arrayOf(
            DisplayedKeyShortcut("←", ArrowsVerticalShiftMultiplier),
            DisplayedKeyShortcut("→", ArrowsVerticalShiftMultiplier),
        )
    ),
    KeyShortcutDescription(
        text = "Toggle primary state",
        displayedKeyShortcuts = arrayOf(
            DisplayedKeyShortcut(text = "space", bottomVerticalShiftMultiplier = LowercaseTextShiftMultiplier),
            DisplayedKeyShortcut("T"),
        )
    ),
    KeyShortcutDescription(
        text = "Toggle online state",
        displayedKeyShortcuts = arrayOf("O")
    ),
    KeyShortcutDescription(
        text = "Toggle heat state",
        displayedKeyShortcuts = arrayOf("H")
    ),
    KeyShortcutDescription(
        text = "Adjust number of items in group",
        displayedKeyShortcuts = arrayOf(
            DisplayedKeyShortcut("+", bottomVerticalShiftMultiplier = 0.2F),
            DisplayedKeyShortcut("-", bottomVerticalShiftMultiplier = when (hostOs) {
                // "-" gets a larger shift on Windows (0.3) than "+", which uses 0.2 on every host.
                OS.MacOS -> 0.2F
                OS.Windows -> 0.3F
                else -> null
            }),
        )
    )
)

/**
 * A [Tooltip] that describes shortcuts in the editor.
 */
@Composable
fun EditorKeyShortcutsTooltip(modifier: Modifier = Modifier, icon: @Composable () -> Unit) {
    // The tooltip and its content both use IxlavikTheme. The tooltip fades in after a 100 ms
    // delay.
    Tooltip(
        theme = IxlavikTheme,
        content = KeyShortcutsTooltip.content,
        modifier = modifier,
        fadeInDelayMs = 100,
        icon = icon,
    )
}


/**
 * A line of the key shortcuts tooltip: what the keys do, and the keys.
 */
internal data class KeyShortcutDescription(val text: String, val displayedKeyShortcuts: Array<DisplayedKeyShortcut>) {
    /**
     * Keys shown as their plain text, unshifted.
     */
    constructor(text: String, displayedKeyShortcuts: Array<String>) :
        this(text, displayedKeyShortcuts.map(::DisplayedKeyShortcut).toTypedArray())
}

/**
 * The key shortcuts of the fit editor.
 */
object FitEditorKeyShortcuts {
    /**
     * The shortcut with the key that commands use on the host: ⌘ on macOS, Ctrl elsewhere.
     */
    private fun command(key: Key, shift: Boolean = false) =
        if (hostOs == OS.MacOS) KeyShortcut(key, meta = true, shift = shift) else KeyShortcut(key, ctrl = true, shift = shift)

    /**
     * Joins the shortcuts from anyEnter() with F2, so any Enter key or F2 starts editing.
     */
    val startEditing = KeyShortcut.anyEnter() + KeyShortcut(Key.F2)
    val clearSlot = listOf(KeyShortcut(Key.Delete), KeyShortcut(Key.Backspace))
    val carouselPrevious = KeyShortcut(Key.DirectionLeft)
    val carouselNext = KeyShortcut(Key.DirectionRight)
    val toggleItemPrimaryState = listOf(KeyShortcut(Key.Spacebar), KeyShortcut(Key.T))
    /**
     * Refers to the same list as toggleItemPrimaryState, so Space and T fire both actions.
     */
    val toggleItemEnabled = toggleItemPrimaryState
    val toggleItemOnline = KeyShortcut(Key.O)
    val toggleItemOverheated = KeyShortcut(Key.H)

    /**
     * The "+" key, which is Shift and "=" on common layouts.
     */
    val addOneItem = KeyShortcut(Key.Equals, shift = true)
    /**
     * Plain minus with no Shift, unlike addOneItem.
     */
    val removeOneItem = KeyShortcut(Key.Minus)
    /**
     * Cut, copy and paste take their modifier from command, so they follow the host.
     */
    val cutItemToClipboard = command(Key.X)
    val copyItemToClipboard = command(Key.C)
    val pasteItemFromClipboard = command(Key.V)
    /**
     * Alt+C differs from copy's modifier, so the two bindings on C do not clash.
     */
    val addToCargohold = KeyShortcut(Key.C, alt = true)
    /**
     * The M and B shortcuts have no row in the tooltip list.
     */
    val mutate = KeyShortcut(Key.M)
    val revertToBase = KeyShortcut(Key.B)
    val undo = listOf(command(Key.Z))
    /**
     * Redo accepts either Shift with the command key and Z, or the command key with Y, while undo
     * holds a single shortcut.
     */
    val redo = listOf(command(Key.Z, shift = true), command(Key.Y))
}
