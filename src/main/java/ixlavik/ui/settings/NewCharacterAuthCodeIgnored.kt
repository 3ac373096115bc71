/*
 * Accepts an auth code string and discards it, changing no state.
 */
package ixlavik.ui.settings

internal data object NewCharacterAuthCodeIgnored : (String) -> Unit {
    override fun invoke(
        authCode: String,
    ) {
    }
}
