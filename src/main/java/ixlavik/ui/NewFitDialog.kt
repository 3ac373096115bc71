/*
 * Shows a dialog where the user picks a ship type and enters a fit name, then hands both to a
 * creation callback. NewFitDialog keeps the chosen ship and the name as Compose state, and one
 * derived flag enables both the Create button and the Enter shortcut. ShipSelectionField wraps an
 * auto-suggest field over ship types from IxlavikContext and looks each typed value up by name, so
 * text with no entry in the map reports null. Focus opens on the ship field and jumps to the name
 * field once a suggestion is picked.
 */
package ixlavik.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import compose.input.KeyShortcut
import compose.input.onKeyShortcut
import compose.widgets.AutoSuggestTextField
import compose.widgets.AutoSuggestTextFieldProvider
import eve.data.ShipType
import ixlavik.IxlavikContext
import ixlavik.ui.widgets.InnerDialog

@Composable
fun NewFitDialog(onDismiss: () -> Unit, createNewFit: (newFitName: String, ship: ShipType) -> Unit) {
    var ship: ShipType? by remember { mutableStateOf(null) }
    var fitName by remember { mutableStateOf("") }

    // Recomputes only when ship or fitName change; a whitespace-only name such as "  " counts as
    // blank and keeps creation disabled.
    val canCreateNewFit by derivedStateOf {
        ship != null && fitName.isNotBlank()
    }

    // Shared by the Create button and the Enter shortcut, so the guard keeps the callback from
    // ever running without a ship and a name.
    fun onConfirm() {
        if (!canCreateNewFit)
            return
        // ship is a delegated property, which Kotlin cannot smart-cast, so let re-reads it as
        // non-null.
        ship?.let { createNewFit(fitName, it) }
    }

    InnerDialog(
        title = "New Fit",
        confirmText = "Create",
        onConfirm = ::onConfirm,
        onDismiss = onDismiss,
        confirmEnabled = canCreateNewFit
    ) {
        Column(
            modifier = Modifier.width(280.dp),
            verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.small),
            horizontalAlignment = Alignment.Start
        ) {
            val shipTypeFocusRequester = remember { FocusRequester() }
            val fitNameFocusRequester = remember { FocusRequester() }

            ShipSelectionField(
                onShipSelected = {
                    ship = it
                },
                onSuggestedShipSelected = {
                    fitNameFocusRequester.requestFocus()
                },
                label = { Text("Ship") },
                modifier = Modifier.focusRequester(shipTypeFocusRequester).fillMaxWidth()
            )

            IxlavikTheme.OutlinedTextField(
                value = fitName,
                onValueChange = { fitName = it },
                label = { Text("Fit name") },
                singleLine = true,
                modifier = Modifier
                    // Enter in the fit name field creates the fit
                    .onKeyShortcut(KeyShortcut.anyEnter(), onPreview = true) {
                        // With no ship or a blank name, Enter leaves the dialog open
                        if (canCreateNewFit) {
                            // onConfirm never closes the dialog itself, so the Enter path
                            // dismisses it explicitly after creating the fit.
                            onConfirm()
                            onDismiss()
                        }
                    }
                    .focusRequester(fitNameFocusRequester)
                    .fillMaxWidth()
            )

            // Keyed on Unit, so it runs once when the dialog enters composition and does not steal
            // focus back on later recompositions.
            LaunchedEffect(Unit) {
                shipTypeFocusRequester.requestFocus()
            }
        }
    }
}

@Composable
private fun ShipSelectionField(
    onShipSelected: (ShipType?) -> Unit,
    onSuggestedShipSelected: () -> Unit,
    label: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val shipTypeMap = IxlavikContext.eveData.shipTypeByName
    val autoSuggest = IxlavikContext.autoSuggest.getShipTypes()

    AutoSuggestTextField(
        autoSuggest = autoSuggest,
        suggestionText = { it.name },
        onUserValueChange = { onShipSelected(shipTypeMap[it]) },
        onSuggestionChosen = { _, _ -> onSuggestedShipSelected() },
        suggestOnEmptyText = KeyShortcut.anyEnter() + KeyShortcut(Key.Tab),
        modifier = modifier,
        label = { Text("Ship") },
        provideTextField = object : AutoSuggestTextFieldProvider {
            @Composable
            override fun provideTextField(
                value: TextFieldValue,
                onValueChange: (TextFieldValue) -> Unit,
                textFieldModifier: Modifier
            ) {
                IxlavikTheme.OutlinedTextField(
                    value = value,
                    onValueChange = onValueChange,
                    label = label,
                    modifier = textFieldModifier,
                    singleLine = true
                )
            }
        }
    )
}
