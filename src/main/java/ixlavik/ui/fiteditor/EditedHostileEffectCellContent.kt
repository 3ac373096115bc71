package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import compose.widgets.GridScope
import ixlavik.IxlavikContext

/**
 * The field of a hostile effect row being edited: it searches the user's fits, and the hostile modules and drones.
 */
internal fun EditedHostileEffectCellContent(
    onRemoteEffectSelected: (RemoteEffectSelection) -> Unit,
    onEditingCancelled: () -> Unit,
): @Composable GridScope.GridCellScope.() -> Unit = {
    RemoteEffectSelector(onRemoteEffectSelected, onEditingCancelled, IxlavikContext.autoSuggest.getHostileModulesAndDrones())
}
