/*
 * Lays out three panels side by side inside a Material Scaffold. The side panels have fixed
 * widths, the middle panel takes the remaining room, and one-dp dividers separate them. The
 * scaffold also holds the given bottom bar and shows the caller's snackbars through
 * WidthCappedSnackbar.
 */
package ixlavik.ui.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Three panels side by side, the middle one taking the room the others leave, with a bottom bar and snackbars.
 */
@Composable
fun ThreePanelScaffold(
    leftPanelWidth: Dp,
    rightPanelWidth: Dp,
    left: @Composable () -> Unit,
    middle: @Composable () -> Unit,
    right: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier,
) {
    // The caller's host state goes into the scaffold state, so snackbars the caller shows through
    // it appear here. The Row takes the scaffold's padding, so it leaves room for the bottom bar.
    Scaffold(
        modifier = modifier,
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState),
        snackbarHost = { SnackbarHost(it, snackbar = WidthCappedSnackbar) },
        bottomBar = bottomBar,
    ) { padding ->
        Row(Modifier.padding(padding).fillMaxSize()) {
            Box(Modifier.width(leftPanelWidth).fillMaxHeight()) { left() }
            Divider(Modifier.fillMaxHeight().width(1.dp))
            // weight(1f) gets what is left after the fixed boxes and dividers are measured. For
            // example, a 1000 dp row with panels of 240 and 300 dp gives the middle 1000 - 240 -
            // 300 - 2 = 458 dp.
            Box(Modifier.weight(1f).fillMaxHeight()) { middle() }
            Divider(Modifier.fillMaxHeight().width(1.dp))
            Box(Modifier.width(rightPanelWidth).fillMaxHeight()) { right() }
        }
    }
}
