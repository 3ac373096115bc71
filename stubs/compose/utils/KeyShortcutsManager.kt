// Stands in for the author's Compose library (compose.utils): the per-window key shortcuts manager.
package compose.utils

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The key shortcuts manager of one window. Shortcuts set with `onKeyShortcut` reach their element through Compose's
 * own key event dispatch in that window, so this stand-in holds nothing.
 */
class KeyShortcutsManager

val LocalKeyShortcutsManager = staticCompositionLocalOf<KeyShortcutsManager> {
    error("No KeyShortcutsManager provided")
}
