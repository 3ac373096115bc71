/*
 * Forwards each progress update into the shared processMessage state, replacing whatever message
 * was shown before.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState

internal class NewCharacterProgressCallback(
    private val processMessage: MutableState<SkillObtainingProgress>,
) : (SkillObtainingProgress) -> Unit {
    override fun invoke(
        newProgress: SkillObtainingProgress,
    ) {
        processMessage.value = newProgress
    }
}
