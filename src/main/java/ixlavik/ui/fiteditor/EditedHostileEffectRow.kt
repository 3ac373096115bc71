/*
 * Renders the grid row shown while a hostile remote effect is being edited, filling it with the
 * hostile-effect editing cell and passing both callbacks through.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable

import compose.widgets.GridScope

internal object EditedHostileEffectRow : EditedRemoteEffectRow<RemoteEffectSelection> {
	@Composable
	override fun content(
		scope: GridScope.GridRowScope,
		onRemoteEffectSelected: (RemoteEffectSelection) -> Unit,
		onEditingCancelled: () -> Unit,
	) = scope.EditedRowContent(
		EditedHostileEffectCellContent(onRemoteEffectSelected, onEditingCancelled)
	)
}
