/*
 * Copies each edited auth code string straight into the shared state, without trimming or checking
 * it.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState

internal class NewCharacterAuthCodeChanged(
    private val authCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(
        newAuthCode: String,
    ) {
        authCode.value = newAuthCode
    }
}
