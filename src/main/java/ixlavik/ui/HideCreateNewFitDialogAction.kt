/*
 * Callable action that sets the create-new-fit dialog state to false whenever it is invoked.
 */
package ixlavik.ui

import androidx.compose.runtime.MutableState

internal class HideCreateNewFitDialogAction(
    private val showCreateNewFitDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCreateNewFitDialogState.value = false
    }
}
