/*
 * Replaces one drone group with another as an undoable edit; either may be null, and revert undoes
 * perform's steps in reverse order.
 */
package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine.ModificationScope

internal class DroneGroupReplacement(
	fit: Fit,
	private val removed: DroneGroupInfo?,
	private val added: DroneGroupInfo?,
) : FitEditingAction(fit) {
	override fun ModificationScope.performEdit() {
		removed?.removeFrom(this, fit)
		added?.addTo(this, fit)
	}

	override fun ModificationScope.revertEdit() {
		added?.removeFrom(this, fit)
		removed?.addTo(this, fit)
	}
}
