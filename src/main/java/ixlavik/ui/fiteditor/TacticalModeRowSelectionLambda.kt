/*
 * Handles a tactical mode pick: sets the chosen mode through the actions, then reports editing
 * completed.
 */
package ixlavik.ui.fiteditor

import eve.data.TacticalModeType

internal class TacticalModeRowSelectionLambda(
  val actions: TacticalModeActions,
  val onEditingCompleted: () -> Unit
) : (TacticalModeType) -> Unit {
  override fun invoke(tacticalModeType: TacticalModeType) {
    actions.setTacticalMode(tacticalModeType)

    // Runs only after the tactical mode has been set.
    onEditingCompleted()
  }
}
