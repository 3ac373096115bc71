/*
 * Stores each edited skill-set name directly into the shared name state.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.MutableState

internal class NewCustomNameChanged(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(
        newName: String,
    ) {
        name.value = newName
    }
}
