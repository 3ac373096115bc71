/*
 * Marks the obtain-skills button as clicked, then runs obtainNewCharacterSkills on the IO
 * dispatcher in the given scope without waiting for it.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import eve.esi.models.GetCharactersCharacterIdSkillsOk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ixlavik.esi.EveSsoTokens

internal class NewCharacterObtainSkillsAction(
    private val scope: CoroutineScope,
    private val obtainSkillsButtonClicked: MutableState<Boolean>,
    private val codeVerifier: String,
    private val authCodeState: MutableState<String>,
    private val processMessage: MutableState<SkillObtainingProgress>,
    private val tokensAndSkillInfo: MutableState<Pair<EveSsoTokens, GetCharactersCharacterIdSkillsOk>?>,
    private val successColor: Color,
) : () -> Unit {
    override fun invoke() {
        // Set synchronously before the launch, so the UI reflects the click while the request is
        // still running.
        obtainSkillsButtonClicked.value = true

        // The states are written from this IO coroutine, and cancelling the scope abandons the
        // request.
        scope.launch(Dispatchers.IO) {
            obtainNewCharacterSkills(
                codeVerifier,
                authCodeState,
                processMessage,
                tokensAndSkillInfo,
                successColor,
            )
        }
    }
}
