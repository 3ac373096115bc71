package ixlavik.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.awt.ComposeWindow

/** The panes of the settings window. */
enum class SettingsPane {
    SkillSets;

    companion object {
        val default = SkillSets
    }
}

sealed interface SettingsWindowState {
    data object Closed : SettingsWindowState

    class Open(pane: SettingsPane) : SettingsWindowState {
        /**
         * Compose state, so changing the pane recomposes the window. The window field is plain and
         * is read without recomposing.
         */
        var pane by mutableStateOf(pane)

        /** Set by the settings window once it is shown. */
        var window: ComposeWindow? = null
    }
}
