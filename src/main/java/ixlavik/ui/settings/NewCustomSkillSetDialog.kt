/*
 * Collects a name and a template skill set, then hands both to createNewSkillSet when the user
 * confirms, either with the button or with Enter in the name field. The button path goes through
 * confirmNewCustomSkillSet, which checks the same derived state that enables the button. So a
 * blank name or a missing template does not reach the callback from the button. The name field
 * takes focus when the dialog is first composed.
 */
package ixlavik.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import compose.input.KeyShortcut
import compose.input.onKeyShortcut
import compose.widgets.DropdownField
import ixlavik.BuiltInSkillSets
import ixlavik.IxlavikContext
import ixlavik.SkillSetHandle
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.OutlinedTextField
import ixlavik.ui.widgets.InnerDialog

/**
 * The dialog of a new custom skill set: a copy of a template skill set under a new name.
 */
@Composable
fun NewCustomSkillSetDialog(onDismiss: () -> Unit, createNewSkillSet: (name: String, template: SkillSetHandle) -> Unit) {
    // Built-in sets come first, then the user's. The list is read once and kept for the dialog's
    // life, and first() below needs it to be non-empty.
    val templates = remember { BuiltInSkillSets.all + IxlavikContext.skillSets.userHandles }
    val name = remember { mutableStateOf("") }
    // The dropdown field shows the first template at first
    val template: MutableState<SkillSetHandle?> = remember { mutableStateOf(templates.first()) }
    // derivedStateOf recomputes only when name or template change. A name of only spaces counts as
    // blank, so "  " keeps Create disabled.
    val canCreateNewSkillSet = remember { derivedStateOf { name.value.isNotBlank() && (template.value != null) } }

    InnerDialog(
        title = "New Custom Skill Set",
        confirmText = "Create",
        onConfirm = { confirmNewCustomSkillSet(createNewSkillSet, canCreateNewSkillSet, name, template) },
        onDismiss = onDismiss,
        confirmEnabled = canCreateNewSkillSet.value,
    ) {
        Column(
            modifier = Modifier.width(280.dp),
            verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.small),
        ) {
            // Focus is requested in the LaunchedEffect below, which runs after the field holding
            // this requester has been composed.
            val nameFocusRequester = remember { FocusRequester() }
            // With onPreview, Enter is caught before the text field handles it and goes to the
            // remembered shortcut action. That action gets the same callback, state and values as
            // the button path.
            IxlavikTheme.OutlinedTextField(
                value = name.value,
                onValueChange = remember { NewCustomNameChanged(name) },
                label = { Text("Name") },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(nameFocusRequester)
                    .onKeyShortcut(
                        KeyShortcut.anyEnter(),
                        onPreview = true,
                        action = remember { NewCustomConfirmShortcut(onDismiss, createNewSkillSet, canCreateNewSkillSet, name, template) },
                    ),
            )
            Text("Copy of", style = IxlavikTheme.textStyles.caption)
            // A selection is written into template through NewCustomTemplateChanged.
            DropdownField(
                elements = templates,
                onSelect = remember { NewCustomTemplateChanged(template) },
                modifier = Modifier.fillMaxWidth(),
            )
            // Keyed on Unit, so focus is requested once, on first composition, and not on later
            // recompositions.
            LaunchedEffect(Unit) {
                nameFocusRequester.requestFocus()
            }
        }
    }
}

/**
 * Creates the skill set if the name and template allow it.
 */
internal fun confirmNewCustomSkillSet(
    createNewSkillSet: (name: String, skillSet: SkillSetHandle) -> Unit,
    canCreateNewSkillSet: State<Boolean>,
    name: MutableState<String>,
    template: MutableState<SkillSetHandle?>,
) {
    // The check is repeated here, so calling this without the button's gating creates nothing.
    // When the check passes, template is non-null, so the !! holds.
    if (canCreateNewSkillSet.value)
        createNewSkillSet(name.value, template.value!!)
}
