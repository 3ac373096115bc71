/*
 * Lists the built-in and user skill sets, marks the default one, and acts on the selected one:
 * make it default, rename it, or delete it after a confirm dialog. Local state holds the selected
 * handle, the handle being renamed, and two flags that show the new-custom and new-character
 * dialogs. Every change to the skill sets is launched in the pane's coroutine scope through
 * IxlavikContext.skillSets. The dialogs' callbacks turn a template or a character's ESI skills
 * into a new set.
 */
package ixlavik.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import eve.esi.models.GetCharactersCharacterIdSkillsOk
import ixlavik.BuiltInSkillSets
import ixlavik.IxlavikContext
import ixlavik.SkillSetHandle
import ixlavik.SkillSetsContext
import ixlavik.ui.Icons
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.widgets.LocalStandardDialogs
import ixlavik.utils.ItemNameEditor
import kotlinx.coroutines.launch

/**
 * The skill sets pane: the built-in and the user's skill sets, with the default one marked. The user's can be
 * renamed and deleted, and new ones made from a template or from a character's skills in EVE.
 */
@Composable
fun SkillSetsPane() {
    val skillSets = IxlavikContext.skillSets
    val standardDialogs = LocalStandardDialogs.current
    val coroutineScope = rememberCoroutineScope()
    // Only the handle is kept, so a deleted set can still be stored here; selectedSkillSet filters
    // it out.
    var selected: SkillSetHandle? by remember { mutableStateOf(null) }
    var renamed: SkillSetHandle? by remember { mutableStateOf(null) }
    var showNewCustomDialog by remember { mutableStateOf(false) }
    var showNewCharacterDialog by remember { mutableStateOf(false) }
    // A deleted selection counts as no selection, which disables the buttons. A built-in set can
    // be selected and made default, but selectedUserSkillSet is null for it, so Rename and Delete
    // stay disabled.
    val selectedSkillSet = selected?.takeUnless { it.isDeleted }
    val selectedUserSkillSet = selectedSkillSet?.takeUnless { it in BuiltInSkillSets.all }
    val default = skillSets.default

    Column(
        modifier = Modifier.fillMaxSize().padding(IxlavikTheme.spacing.larger),
        verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.medium),
    ) {
        Text("Skill Sets", style = IxlavikTheme.textStyles.largeHeading)
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.medium)) {
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .border(1.dp, MaterialTheme.colors.onSurface.copy(alpha = 0.2f))
                    .verticalScroll(rememberScrollState())
            ) {
                // Built-in sets come first, then the user's; the list is rebuilt on each
                // composition.
                for (skillSet in BuiltInSkillSets.all + skillSets.userHandles) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (skillSet == selectedSkillSet) MaterialTheme.colors.primary.copy(alpha = 0.15f) else Color.Transparent)
                            .clickable { selected = skillSet }
                            .padding(horizontal = IxlavikTheme.spacing.medium, vertical = IxlavikTheme.spacing.xsmall),
                        horizontalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.small),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Only one row at a time is the one being renamed. Each rename is saved in
                        // its own coroutine, and finishing the edit clears renamed, which turns
                        // the row back to plain text.
                        if (skillSet == renamed) {
                            ItemNameEditor(
                                itemName = skillSet.name,
                                modifier = Modifier.weight(1f),
                                onRename = { name -> coroutineScope.launch { skillSets.setName(skillSet, name) } },
                                onEditingFinished = { renamed = null },
                            )
                        } else {
                            Text(skillSet.name, Modifier.weight(1f))
                        }
                        // The default set is marked with an icon, whichever row is selected.
                        if (skillSet == default)
                            Icons.DefaultSkillSet()
                    }
                }
            }
            Column(Modifier.width(IntrinsicSize.Max), verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.xsmall)) {
                OutlinedButton(onClick = { showNewCustomDialog = true }, Modifier.fillMaxWidth()) {
                    Text("New Custom…")
                }
                OutlinedButton(onClick = { showNewCharacterDialog = true }, Modifier.fillMaxWidth()) {
                    Text("New Character…")
                }
                // Enabled only for a selection that is not deleted and not already the default,
                // which is what makes the !! hold.
                OutlinedButton(
                    onClick = { coroutineScope.launch { skillSets.setDefault(selectedSkillSet!!) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = (selectedSkillSet != null) && (selectedSkillSet != default),
                ) {
                    Text("Make Default")
                }
                // Setting renamed to the selected user set switches its row to the name editor.
                OutlinedButton(onClick = { renamed = selectedUserSkillSet }, Modifier.fillMaxWidth(), enabled = selectedUserSkillSet != null) {
                    Text("Rename")
                }
                // The handle is taken when the button is clicked, so the set named in the message
                // is the one deleted. The deletion itself runs only when the dialog is confirmed.
                OutlinedButton(
                    onClick = {
                        val skillSet = selectedUserSkillSet!!
                        standardDialogs.showConfirmDialog(
                            "Delete the skill set \"${skillSet.name}\"? Its fits will use the default skill set.",
                            "Delete",
                        ) {
                            coroutineScope.launch { skillSets.delete(listOf(skillSet)) }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = selectedUserSkillSet != null,
                ) {
                    Text("Delete")
                }
            }
        }
    }

    // Each dialog is composed only while its flag is set, and its onDismiss clears that flag.
    if (showNewCustomDialog) {
        NewCustomSkillSetDialog(
            onDismiss = { showNewCustomDialog = false },
            createNewSkillSet = { name, template ->
                coroutineScope.launch { skillSets.add(name, template::levelOfSkill) }
            },
        )
    }
    if (showNewCharacterDialog) {
        NewCharacterSkillSetDialog(
            onDismiss = { showNewCharacterDialog = false },
            createNewSkillSet = { name, characterSkills ->
                coroutineScope.launch { skillSets.addCharacterSkillSet(name, characterSkills) }
            },
        )
    }
}

/**
 * Adds a skill set with the levels of the character's skills that it can use now; its other skills are at 0.
 */
internal suspend fun SkillSetsContext.addCharacterSkillSet(name: String, characterSkills: GetCharactersCharacterIdSkillsOk): SkillSetHandle {
    // For skills with the same id, associate keeps the last level. A skill missing from the list
    // gets level 0; for example, skills [(3300, 4)] give skill 3300 level 4 and every other skill
    // 0.
    val levelBySkillId = characterSkills.skills.associate { it.skillId to it.activeSkillLevel }
    return add(name) { levelBySkillId[it.itemId] ?: 0 }
}
