/*
 * Handles a subsystem pick: sets the chosen subsystem through the actions, then reports editing
 * completed.
 */
package ixlavik.ui.fiteditor

import eve.data.SubsystemType

internal class SubsystemRowSelectionLambda(
  val actions: SubsystemActions,
  val onEditingCompleted: () -> Unit
) : (SubsystemType) -> Unit {
  override fun invoke(subsystemType: SubsystemType) {
    actions.setSubsystem(subsystemType)

    // Runs only after the subsystem has been set.
    onEditingCompleted()
  }
}
