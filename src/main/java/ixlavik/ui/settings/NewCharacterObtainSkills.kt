/*
 * Trades the entered auth code and the verifier for SSO tokens and character skills. Progress
 * updates flow into processMessage through NewCharacterProgressCallback. On success it stores the
 * pair and swaps the message for a bold success line and a hint.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import eve.esi.models.GetCharactersCharacterIdSkillsOk
import ixlavik.esi.EveSsoTokens

internal suspend fun obtainNewCharacterSkills(
    codeVerifier: String,
    authCodeState: MutableState<String>,
    processMessage: MutableState<SkillObtainingProgress>,
    tokensAndSkillInfo: MutableState<Pair<EveSsoTokens, GetCharactersCharacterIdSkillsOk>?>,
    successColor: Color,
) {
    val tokensAndSkills = obtainTokensAndCharacterSkills(
        authCodeState.value,
        codeVerifier,
        NewCharacterProgressCallback(processMessage),
    )

    // On null nothing is written here, so tokensAndSkillInfo keeps its old value and the message
    // stays as the callback last set it.
    if (tokensAndSkills != null) {
        val characterName = tokensAndSkills.first.characterName

        tokensAndSkillInfo.value = tokensAndSkills
        processMessage.value = SkillObtainingProgress.message(buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = successColor,
                    fontWeight = FontWeight.Bold,
                ),
            ) {
                append("Successfully retrieved $characterName's skills!")
                // The newline stays inside the styled span, so the hint starts unstyled on its own
                // line.
                append('\n')
            }

            append("Press 'Create Skill Set' below to create the new skill set.")
        })
    }
}
