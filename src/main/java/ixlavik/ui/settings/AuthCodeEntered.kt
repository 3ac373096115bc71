/*
 * Reports true once the shared auth code holds any non-whitespace character.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState

internal class AuthCodeEntered(
    private val authCode: MutableState<String>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        return authCode.value.isNotBlank()
    }
}
