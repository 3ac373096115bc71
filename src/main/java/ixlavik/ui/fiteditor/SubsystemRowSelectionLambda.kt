package ixlavik.ui.fiteditor

import eve.data.SubsystemType

internal class SubsystemRowSelectionLambda(
  val actions: SubsystemActions,
  val onEditingCompleted: () -> Unit
) : (SubsystemType) -> Unit {
  override fun invoke(it: SubsystemType) {
    actions.setSubsystem(it)

    // Signals completion only after the new subsystem has been set.
    onEditingCompleted()
  }
}
