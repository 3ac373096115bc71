package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import compose.widgets.GridScope
import ixlavik.IxlavikContext

/**
 * The field of a friendly effect row being edited: it searches the user's fits, and the friendly modules and drones.
 */
internal fun EditedFriendlyEffectCellContent(
    onRemoteEffectSelected: (RemoteEffectSelection) -> Unit,
    onEditingCancelled: () -> Unit,
): @Composable GridScope.GridCellScope.() -> Unit = {
    RemoteEffectSelector(onRemoteEffectSelected, onEditingCancelled, IxlavikContext.autoSuggest.getFriendlyModulesAndDrones())
}
