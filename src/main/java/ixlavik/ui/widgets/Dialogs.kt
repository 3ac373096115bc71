/*
 * Builds modal dialogs and a composition-local service that lets code under ProvideStandardDialogs
 * open error, info and confirmation dialogs by calling methods instead of holding dialog state.
 * InnerDialog puts InnerDialogContent in a Dialog window with a transparent scrim and an elevated
 * Surface. The four wrappers fill it with width-bounded text and choose the buttons and initial
 * focus. ProvideStandardDialogs keeps one nullable state per dialog kind: its StandardDialogs
 * object sets that state, a non-null state composes the matching dialog, and closing the dialog
 * sets it back to null.
 */
package ixlavik.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Button
import androidx.compose.material.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import ixlavik.ui.IxlavikTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The default is used only when no ProvideStandardDialogs is above the reader, so show calls there
 * print to standard error instead of opening anything.
 */
val LocalStandardDialogs = compositionLocalOf<StandardDialogs> { StandardDialogsDefault() }

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun InnerDialog(
  title: String? = null,
  confirmText: String,
  dismissText: String? = "Cancel",
  onConfirm: () -> Unit,
  onDismiss: () -> Unit,
  confirmEnabled: Boolean = true,
  modifier: Modifier = Modifier,
  initiallyFocusedButton: DialogInitiallyFocusedButton = DialogInitiallyFocusedButton.None,
  content: @Composable () -> Unit
) {
  // Clicking outside never closes the dialog, and the transparent scrim leaves the window behind
  // undimmed; the dialog's own dismiss request goes straight to onDismiss.
  Dialog(
    onDismissRequest = onDismiss,
    DialogProperties(
      dismissOnClickOutside = false,
      scrimColor = Color.Transparent
    )
  ) {
    // With no scrim, the elevation's shadow is what sets the dialog apart from the content beneath
    // it.
    Surface(
      elevation = 6.dp,
    ) {
      InnerDialogContent(
        modifier = modifier,
        title = title,
        content = content,
        dismissText = dismissText,
        onDismiss = onDismiss,
        initiallyFocusedButton = initiallyFocusedButton,
        confirmText = confirmText,
        confirmEnabled = confirmEnabled,
        onConfirm = onConfirm
      )
    }
  }
}

@Composable
fun ConfirmationDialog(
  text: String,
  confirmText: String,
  dismissText: String? = "Cancel",
  onConfirm: () -> Unit,
  onDismiss: () -> Unit,
) {
  // Focus starts on the confirm button; the caller's onConfirm runs before onDismiss, because
  // InnerDialogContent's confirm() calls both.
  InnerDialog(
    confirmText = confirmText,
    dismissText = dismissText,
    onConfirm = onConfirm,
    onDismiss = onDismiss,
    initiallyFocusedButton = DialogInitiallyFocusedButton.Confirm,
  ) {
    // The width bounds keep a short message from making a narrow dialog and wrap long text at 400
    // dp.
    Text(
      text,
      modifier = Modifier.widthIn(min = 200.dp, max = 400.dp)
    )
  }
}

@Composable
fun ErrorDialog(text: String, onDismiss: () -> Unit, focusConfirmButton: Boolean = true) {
  // There is only a Close button: dismissText is null and both callbacks are onDismiss, so every
  // way out just closes.
  InnerDialog(
    confirmText = "Close",
    dismissText = null,
    onConfirm = onDismiss,
    onDismiss = onDismiss,
    initiallyFocusedButton = if (focusConfirmButton) DialogInitiallyFocusedButton.Confirm else DialogInitiallyFocusedButton.None,
  ) {
    Text(
      text,
      modifier = Modifier.widthIn(min = 200.dp, max = 400.dp)
    )
  }
}

@Composable
fun InfoDialog(text: String, onDismiss: () -> Unit, focusConfirmButton: Boolean = true) {
  // Built exactly like ErrorDialog, differing only in the function name.
  InnerDialog(
    confirmText = "Close",
    dismissText = null,
    onConfirm = onDismiss,
    onDismiss = onDismiss,
    initiallyFocusedButton = if (focusConfirmButton) DialogInitiallyFocusedButton.Confirm else DialogInitiallyFocusedButton.None,
  ) {
    Text(
      text,
      modifier = Modifier.widthIn(min = 200.dp, max = 400.dp)
    )
  }
}

@Composable
fun ActionInProgressDialog(text: String, stopActionText: String = "Cancel", onStopAction: () -> Unit) {
  // Every way of closing calls onStopAction, including Escape and the dialog's dismiss request, so
  // the action cannot be hidden without being stopped.
  InnerDialog(
    confirmText = stopActionText,
    dismissText = null,
    onConfirm = onStopAction,
    onDismiss = onStopAction,
    initiallyFocusedButton = DialogInitiallyFocusedButton.Confirm
  ) {
    Text(
      text,
      modifier = Modifier.widthIn(min = 200.dp, max = 400.dp)
    )
  }
}

@Composable
fun ProvideStandardDialogs(content: @Composable () -> Unit) {
  // These local classes carry only what each dialog kind needs to be shown.
  class DialogState(val message: String, val focusConfirmButton: Boolean)
  class ConfirmDialogState(val message: String, val confirmText: String, val onConfirm: () -> Unit)

  // Each kind has its own slot, so an error, an info and a confirmation can be open together,
  // while a second call of the same kind replaces the message still showing.
  var errorDialogState by remember { mutableStateOf<DialogState?>(null) }
  var infoDialogState by remember { mutableStateOf<DialogState?>(null) }
  var confirmDialogState by remember { mutableStateOf<ConfirmDialogState?>(null) }
  // Remembered without keys, the same object is provided on every recomposition, so readers of
  // LocalStandardDialogs are not recomposed; its methods write the states captured at first
  // composition.
  val standardDialogs = remember {
    object : StandardDialogs {
      override fun showErrorDialog(message: String, focusConfirmButton: Boolean) {
        errorDialogState = DialogState(message, focusConfirmButton)
      }

      override fun showInfoDialog(message: String, focusConfirmButton: Boolean) {
        infoDialogState = DialogState(message, focusConfirmButton)
      }

      override fun showConfirmDialog(text: String, confirmText: String, onConfirm: () -> Unit) {
        confirmDialogState = ConfirmDialogState(text, confirmText, onConfirm)
      }
    }
  }

  CompositionLocalProvider(LocalStandardDialogs provides standardDialogs) {
    content()
  }

  errorDialogState?.let {
    ErrorDialog(it.message, { errorDialogState = null }, it.focusConfirmButton)
  }

  infoDialogState?.let {
    InfoDialog(it.message, { infoDialogState = null }, it.focusConfirmButton)
  }

  // Example: showConfirmDialog("Delete?", "Delete") { delete() } shows the text with a Delete
  // button; pressing it runs delete() and then clears confirmDialogState, while Cancel or Escape
  // only clears it.
  confirmDialogState?.let {
    ConfirmationDialog(
      it.message,
      it.confirmText,
      onConfirm = it.onConfirm,
      onDismiss = { confirmDialogState = null }
    )
  }
}

/** Which of a dialog's buttons has the focus when it opens. */
enum class DialogInitiallyFocusedButton { None, Confirm, Dismiss }

/**
 * The defaults of true declared here also apply to calls through the implementations, which
 * override without repeating them.
 */
interface StandardDialogs {
  fun showErrorDialog(message: String, focusConfirmButton: Boolean = true)

  fun showInfoDialog(message: String, focusConfirmButton: Boolean = true)

  fun showConfirmDialog(text: String, confirmText: String, onConfirm: () -> Unit)
}

/** With no dialogs to show them in, the messages go to the standard error stream. */
class StandardDialogsDefault : StandardDialogs {
  override fun showErrorDialog(message: String, focusConfirmButton: Boolean) {
    System.err.println("Error: $message")
  }

  override fun showInfoDialog(message: String, focusConfirmButton: Boolean) {
    System.err.println(message)
  }

  override fun showConfirmDialog(text: String, confirmText: String, onConfirm: () -> Unit) {
    // onConfirm is never called here, so the confirmed action does not happen.
    System.err.println("Unconfirmed: $text")
  }
}

/**
 * The title, the content and the buttons of a dialog. Confirming (with the button, or Enter when enabled) closes it
 * too, and Escape dismisses it.
 */
@Composable
fun InnerDialogContent(
  modifier: Modifier,
  title: String?,
  content: @Composable () -> Unit,
  dismissText: String?,
  onDismiss: () -> Unit,
  initiallyFocusedButton: DialogInitiallyFocusedButton,
  confirmText: String,
  confirmEnabled: Boolean,
  onConfirm: () -> Unit,
) {
  // Remembered so each button keeps the same requester across recompositions; the LaunchedEffect
  // below relies on them being attached.
  val confirmFocusRequester = remember { FocusRequester() }
  val dismissFocusRequester = remember { FocusRequester() }
  // Confirming closes the dialog too
  fun confirm() {
    onConfirm()
    onDismiss()
  }
  Column(
    modifier = modifier
      .onKeyEvent {
        // Only key presses act; releases pass through, so one keystroke cannot close or confirm
        // twice.
        if (it.type != KeyEventType.KeyDown) return@onKeyEvent false
        when (it.key) {
          Key.Escape -> { onDismiss(); true }
          // When confirming is disabled, Enter returns false, leaving the event unhandled for
          // others.
          Key.Enter, Key.NumPadEnter -> { if (confirmEnabled) confirm(); confirmEnabled }
          else -> false
        }
      }
      .padding(IxlavikTheme.spacing.larger),
    verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.larger),
  ) {
    if (title != null)
      Text(title, style = IxlavikTheme.textStyles.mediumHeading)
    content()
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.small, Alignment.End),
    ) {
      // Without dismissText there is no dismiss button, but Escape still dismisses.
      if (dismissText != null) {
        TextButton(onClick = onDismiss, modifier = Modifier.focusRequester(dismissFocusRequester)) {
          Text(dismissText)
        }
      }
      Button(onClick = ::confirm, enabled = confirmEnabled, modifier = Modifier.focusRequester(confirmFocusRequester)) {
        Text(confirmText)
      }
    }
  }
  // Runs after the buttons are composed and again only when initiallyFocusedButton changes. If
  // confirmEnabled turns true later, the effect does not rerun, so the confirm button is not
  // focused then. Each request is skipped when its button is disabled or absent, since that
  // requester would have no focus target.
  LaunchedEffect(initiallyFocusedButton) {
    when (initiallyFocusedButton) {
      DialogInitiallyFocusedButton.None -> {}
      DialogInitiallyFocusedButton.Confirm -> if (confirmEnabled) confirmFocusRequester.requestFocus()
      DialogInitiallyFocusedButton.Dismiss -> if (dismissText != null) dismissFocusRequester.requestFocus()
    }
  }
}
