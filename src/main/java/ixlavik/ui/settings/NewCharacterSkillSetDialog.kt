/*
 * Runs the flow that makes a skill set from a character's skills. The dialog keeps remembered
 * states: the code verifier, whether login and obtain were clicked, the pasted code, the latest
 * progress message, and the tokens and skills once fetched. The login action receives the URI
 * handler, the verifier and the login flag, and the obtain action receives the verifier, code and
 * result states. obtainTokensAndCharacterSkills does the work in two stages, login then skills
 * request, and each stage reports through SkillObtainingProgress. Confirming passes the
 * character's name from the tokens and the skills to createNewSkillSet.
 */
package ixlavik.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import eve.esi.models.GetCharactersCharacterIdSkillsOk
import ixlavik.esi.EveSsoTokens
import ixlavik.esi.characterSkills
import ixlavik.esi.eveSsoTokens
import ixlavik.esi.newCodeVerifier
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.OutlinedTextField
import ixlavik.ui.widgets.InnerDialog
import java.io.IOException

/**
 * What obtaining a character's skills has come to, as told to the user.
 */
class SkillObtainingProgress private constructor(val text: AnnotatedString, val isError: Boolean) {
    /**
     * The constructor is private, so these two factories are the only way to build a progress
     * value, and isError always matches the kind. Messages take a possibly styled AnnotatedString.
     * Errors take a plain String, which is wrapped without styles.
     */
    companion object {
        fun message(text: AnnotatedString) = SkillObtainingProgress(text, isError = false)

        fun error(text: String) = SkillObtainingProgress(AnnotatedString(text), isError = true)
    }
}

/**
 * Exchanges the authorization code for tokens, then obtains the character's skills from ESI, telling [onProgress]
 * how it goes. Null if it fails.
 */
internal suspend fun obtainTokensAndCharacterSkills(
    authCode: String,
    codeVerifier: String,
    onProgress: (SkillObtainingProgress) -> Unit,
): Pair<EveSsoTokens, GetCharactersCharacterIdSkillsOk>? {
    // Login and the skills request sit in separate try blocks, so each failure message names its
    // stage. The second stage's messages can also use the character name carried by the tokens.
    // Only IOException and IllegalArgumentException are caught; any other exception reaches the
    // caller.
    val tokens = try {
        onProgress(SkillObtainingProgress.message(AnnotatedString("Logging in…")))
        // Leading and trailing whitespace in the pasted code is dropped before the exchange.
        eveSsoTokens(authCode.trim(), codeVerifier)
    } catch (e: IOException) {
        onProgress(SkillObtainingProgress.error("Logging in failed: ${e.message}"))
        // Returning here skips the skills request. The error progress already sent is the only
        // report.
        return null
    } catch (e: IllegalArgumentException) {
        onProgress(SkillObtainingProgress.error("Logging in failed: ${e.message}"))
        return null
    }
    return try {
        // The progress is sent before the suspend call, so the status shows this text while the
        // request is pending.
        onProgress(SkillObtainingProgress.message(AnnotatedString("Obtaining ${tokens.characterName}'s skills…")))
        tokens to characterSkills(tokens)
    } catch (e: IOException) {
        onProgress(SkillObtainingProgress.error("Obtaining ${tokens.characterName}'s skills failed: ${e.message}"))
        // Null tells the caller that nothing was obtained; the tokens from the login stage are
        // dropped along with it.
        null
    } catch (e: IllegalArgumentException) {
        onProgress(SkillObtainingProgress.error("Obtaining ${tokens.characterName}'s skills failed: ${e.message}"))
        null
    }
}

/**
 * The dialog of a new skill set with a character's skills: the user logs in to EVE in the browser, pastes the
 * authorization code, and the skills are obtained from ESI.
 */
@Composable
fun NewCharacterSkillSetDialog(
    onDismiss: () -> Unit,
    createNewSkillSet: (name: String, skills: GetCharactersCharacterIdSkillsOk) -> Unit,
) {
    // Remembered so that the login action and the obtain action get the same verifier for the
    // dialog's whole life.
    val codeVerifier = remember { newCodeVerifier() }
    val loginButtonClicked = remember { mutableStateOf(false) }
    val authCode = remember { mutableStateOf("") }
    val obtainSkillsButtonClicked = remember { mutableStateOf(false) }
    // Starts as an empty message that is not an error, so the status text is blank and drawn in
    // the normal color.
    val processMessage = remember { mutableStateOf(SkillObtainingProgress.message(AnnotatedString(""))) }
    // Stays null until a fetch succeeds; both confirmEnabled and onConfirm depend on it being
    // non-null.
    val tokensAndSkillInfo = remember { mutableStateOf<Pair<EveSsoTokens, GetCharactersCharacterIdSkillsOk>?>(null) }
    val coroutineScope = rememberCoroutineScope()
    val platformUriHandler = LocalUriHandler.current
    // Where no browser can be opened, the login page's address is shown, for the user to open it elsewhere
    val uriHandler = remember(platformUriHandler) {
        object : UriHandler {
            override fun openUri(uri: String) {
                // Any exception from the platform handler is turned into a normal message rather
                // than an error. The message lands in the selectable status text, so the address
                // can be copied from it.
                try {
                    platformUriHandler.openUri(uri)
                } catch (e: Exception) {
                    processMessage.value = SkillObtainingProgress.message(
                        AnnotatedString("No browser could be opened. Open this address to log in:\n$uri")
                    )
                }
            }
        }
    }
    // Read during composition and handed to the obtain action as a plain color value.
    val successColor = IxlavikTheme.colors.successContent
    // Both are remembered once with the authCode state holder itself, not its current value, so
    // they see later edits without being rebuilt.
    val authCodeChanged = remember { NewCharacterAuthCodeChanged(authCode) }
    val authCodeEntered = remember { AuthCodeEntered(authCode) }
    // The code can be changed and the skills obtained until they are being obtained, or have been
    val canObtainSkills = !obtainSkillsButtonClicked.value || processMessage.value.isError

    // For example, after a failed fetch isError is true, so canObtainSkills is true again and the
    // code can be edited and retried. onConfirm does nothing while no result is stored, which
    // matches confirmEnabled.
    InnerDialog(
        title = "New Character Skill Set",
        confirmText = "Create Skill Set",
        onConfirm = { tokensAndSkillInfo.value?.let { (tokens, skills) -> createNewSkillSet(tokens.characterName, skills) } },
        onDismiss = onDismiss,
        confirmEnabled = tokensAndSkillInfo.value != null,
    ) {
        Column(
            modifier = Modifier.width(480.dp),
            verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.medium),
        ) {
            Text("Log in to EVE Online with the character in your browser, then paste the authorization code here.")
            // Keyed on uriHandler, which is in turn keyed on the platform handler, so this action
            // is rebuilt only when the platform's URI handler changes.
            OutlinedButton(onClick = remember(uriHandler) { NewCharacterLoginAction(uriHandler, codeVerifier, loginButtonClicked) }) {
                Text("Log In")
            }
            // The code field and the obtain button appear only once loginButtonClicked is true.
            if (loginButtonClicked.value) {
                IxlavikTheme.OutlinedTextField(
                    value = authCode.value,
                    onValueChange = if (canObtainSkills) authCodeChanged else NewCharacterAuthCodeIgnored,
                    label = { Text("Authorization code") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The action is remembered without keys and holds the state objects it was built
                // with: the clicked flag, the code, the progress message and the result. The
                // button also needs authCodeEntered() to return true.
                OutlinedButton(
                    onClick = remember {
                        NewCharacterObtainSkillsAction(
                            coroutineScope,
                            obtainSkillsButtonClicked,
                            codeVerifier,
                            authCode,
                            processMessage,
                            tokensAndSkillInfo,
                            successColor,
                        )
                    },
                    enabled = canObtainSkills && authCodeEntered(),
                ) {
                    Text("Obtain Skills")
                }
            }
            // Selectable, so the user can copy any status text, including a login address. Error
            // messages are drawn in the theme's error color.
            SelectionContainer {
                Text(
                    text = processMessage.value.text,
                    color = if (processMessage.value.isError) IxlavikTheme.colors.base().errorContent else Color.Unspecified,
                )
            }
        }
    }
}
