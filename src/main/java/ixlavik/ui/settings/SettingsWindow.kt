/*
 * Shows the settings window, with the list of pane titles on the left and the chosen pane's
 * content on the right. The Open state object holds the chosen pane: clicking a title writes it,
 * and a when over every pane picks the content from it. The state is also given the window once
 * the window is composed.
 */
package ixlavik.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.rememberWindowState
import ixlavik.IxlavikWindow
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.widgets.ProvideStandardDialogs

/**
 * The settings window: the list of panes, and the chosen one.
 */
@Composable
fun SettingsWindow(state: SettingsWindowState.Open, onCloseRequest: () -> Unit) {
    // Opens at 800 by 640 dp; rememberWindowState keeps that state for as long as the window is in
    // composition.
    IxlavikWindow(
        onCloseRequest = onCloseRequest,
        state = rememberWindowState(size = DpSize(800.dp, 640.dp)),
        title = "Settings",
    ) {
        // Keyed on both, so the state is handed the window again if either the state object or the
        // window changes.
        LaunchedEffect(state, window) {
            state.window = window
        }
        Surface(color = IxlavikTheme.colors.base().background, modifier = Modifier.fillMaxSize()) {
            ProvideStandardDialogs {
                Row {
                    Column(Modifier.width(160.dp).fillMaxHeight().padding(vertical = IxlavikTheme.spacing.small)) {
                        // The chosen pane's title gets a faint primary-colored background. The
                        // pane is mutable state, so writing it on a click recomposes both the list
                        // and the content.
                        for (pane in SettingsPane.entries) {
                            Text(
                                text = pane.title,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(if (pane == state.pane) MaterialTheme.colors.primary.copy(alpha = 0.15f) else Color.Transparent)
                                    .clickable { state.pane = pane }
                                    .padding(horizontal = IxlavikTheme.spacing.horizontalEdgeMargin, vertical = IxlavikTheme.spacing.small),
                            )
                        }
                    }
                    Divider(Modifier.fillMaxHeight().width(1.dp))
                    // Kotlin requires this when over an enum to cover every entry, so a new
                    // SettingsPane entry needs a branch here and in title.
                    when (state.pane) {
                        SettingsPane.SkillSets -> SkillSetsPane()
                    }
                }
            }
        }
    }
}

/**
 * The text shown for each pane in the list.
 */
private val SettingsPane.title: String
    get() = when (this) {
        SettingsPane.SkillSets -> "Skill Sets"
    }
