/*
 * Composes the tactical mode row, taking the undo/redo queue from the composition local rather
 * than a constructor field. It builds actions that set the mode on the fit through that queue.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import compose.widgets.GridScope
import ixlavik.fitting.Fit
import ixlavik.fitting.TacticalMode

internal class TacticalModeSectionRowContent(
  val receiver: GridScope,
  val tacticalMode: TacticalMode,
  val fit: Fit
) {
  @Composable
  operator fun invoke() {
    val undoRedoQueue = LocalFitEditorUndoRedoQueue.current
    // Keyed on fit and queue, so the actions object is rebuilt only when either one changes.
    val actions = remember(fit, undoRedoQueue) {
      TacticalModeActions(TacticalModeSectionSetAction(fit, undoRedoQueue))
    }

    receiver.TacticalModeRow(tacticalMode, actions)
  }
}
