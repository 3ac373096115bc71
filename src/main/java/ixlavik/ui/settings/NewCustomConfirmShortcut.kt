/*
 * Handles the confirm key shortcut by running confirmNewCustomSkillSet with the current name,
 * template and creation flag, then calling onDismiss. The shortcut scope argument is unused.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import compose.input.KeyShortcutProcessingScope
import ixlavik.SkillSetHandle

internal class NewCustomConfirmShortcut(
    private val onDismiss: () -> Unit,
    private val createNewSkillSet: (name: String, skillSet: SkillSetHandle) -> Unit,
    private val canCreateNewSkillSet: State<Boolean>,
    private val name: MutableState<String>,
    private val template: MutableState<SkillSetHandle?>,
) : (KeyShortcutProcessingScope) -> Unit {
    override fun invoke(
        scope: KeyShortcutProcessingScope,
    ) {
        confirmNewCustomSkillSet(
            createNewSkillSet,
            canCreateNewSkillSet,
            name,
            template,
        )
        // onDismiss runs after the confirm call, whatever canCreateNewSkillSet holds.
        onDismiss()
    }
}
