/*
 * Opens the auth start URL, built from the code verifier and the read-skills scope, then marks the
 * login button as clicked.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import ixlavik.esi.EsiScopes
import ixlavik.esi.authStartUrl

internal class NewCharacterLoginAction(
    private val uriHandler: UriHandler,
    private val codeVerifier: String,
    private val loginButtonClicked: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        uriHandler.openUri(
            authStartUrl(
                codeVerifier,
                EsiScopes.readSkills,
            ),
        )
        // Set only after openUri returns, so a throwing handler leaves it unchanged.
        loginButtonClicked.value = true
    }
}
