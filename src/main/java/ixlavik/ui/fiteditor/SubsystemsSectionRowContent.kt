/*
 * Composes one subsystem row in a grid by looking up the fitted subsystem for its kind and
 * rendering SubsystemRow on the receiver scope. The row's actions set subsystems on the fit
 * through the undo/redo queue. A kind with no subsystem makes the !! lookup throw.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import compose.widgets.GridScope
import eve.data.SubsystemType
import eve.data.utils.ValueByEnum
import ixlavik.fitting.Fit
import ixlavik.fitting.Subsystem

internal class SubsystemsSectionRowContent(
  val receiver: GridScope,
  val subsystemByKind: ValueByEnum<SubsystemType.Kind, Subsystem?>,
  val subsystemKind: SubsystemType.Kind,
  val fit: Fit,
  val undoRedoQueue: FitEditorUndoRedoQueue
) {
  @Composable
  operator fun invoke() {
    // Every subsystem kind is expected to have a subsystem fitted
    val subsystem = subsystemByKind[subsystemKind]!!
    // Keyed on fit and queue, so recompositions reuse one actions object and a new one is built
    // only when either key changes.
    val actions = remember(fit, undoRedoQueue) {
      SubsystemActions(SubsystemsSectionSetAction(fit, undoRedoQueue))
    }

    receiver.SubsystemRow(subsystem, actions)
  }
}
