/*
 * Lets the platform's About action open an in-window dialog, and draws that dialog's content.
 * AboutDialog keeps a remembered flag: the Desktop about handler sets it, and the dialog's confirm
 * and dismiss callbacks clear it. While the flag is true, the dialog is composed and the parent
 * window is raised. AboutDialogContent shows a fixed version, a build date, a greeting and Java
 * runtime details.
 */
package ixlavik.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.Spacer

import java.awt.Desktop
import java.awt.Window
import java.text.SimpleDateFormat

import ixlavik.ui.widgets.DialogInitiallyFocusedButton
import ixlavik.ui.widgets.InnerDialog

@Composable
fun AboutDialog(parentWindow: Window) {
    // This flag is the only link between the AWT handler and Compose; setting it from the handler
    // causes a recomposition that shows the dialog.
    var showAboutDialog by remember { mutableStateOf(false) }

    if (showAboutDialog) {
        InnerDialog(
            title = null,
            confirmText = "Close",
            onConfirm = { showAboutDialog = false },
            onDismiss = { showAboutDialog = false },
            initiallyFocusedButton = DialogInitiallyFocusedButton.Confirm,
            modifier = Modifier.width(IxlavikTheme.sizes.aboutDialogWidth),
        ) {
            AboutDialogContent(Modifier)
        }

        // Keyed on Unit, this runs once each time the dialog enters composition, bringing the
        // parent window forward so the dialog is visible.
        LaunchedEffect(Unit) {
            parentWindow.toFront()
        }
    }

    // If the platform does not support APP_ABOUT, takeIf yields null and no handler is registered,
    // so the dialog never opens.
    LaunchedEffect(Unit) {
        Desktop.getDesktop().takeIf {
            it.isSupported(Desktop.Action.APP_ABOUT)
        }?.apply {
            setAboutHandler {
                showAboutDialog = true
            }
        }
    }
}

@Composable
fun AboutDialogContent(modifier: Modifier) {
    Column(modifier) {
        val version = "1.0.3"
        Text(
            text = "Ixlavik $version",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            maxLines = 1,
            style = IxlavikTheme.textStyles.largeHeading.copy(fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(IxlavikTheme.spacing.small))

        // Build timestamp, in epoch milliseconds
        val displayBuildDate = SimpleDateFormat.getDateInstance().format(1703107523962L)
        // The date instance uses the default locale's date-only style, so the time of day in the
        // timestamp is not shown.
        Text(
            text = displayBuildDate,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center,
            style = IxlavikTheme.textStyles.smallHeading.copy(fontWeight = FontWeight.Normal),
        )
        Spacer(Modifier.height(IxlavikTheme.spacing.xlarge))
        Text(
            text = "Hello my little one. I am so pleased to see you!"
        )
        Spacer(Modifier.height(IxlavikTheme.spacing.xlarge))
        // A property that is missing comes back as null, and the string template then prints it as
        // the word null.
        Text(
            text = "Running on ${System.getProperty("java.runtime.name")} ${System.getProperty("java.version")} by ${System.getProperty("java.vendor")}",
            style = IxlavikTheme.textStyles.caption,
        )
    }
}
