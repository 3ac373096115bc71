/*
 * Replaces the drone effect at one slot as an undoable edit; either side may be null, giving a
 * pure add or a pure remove. Perform removes before adding, and revert mirrors that order.
 */
package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine.ModificationScope

class DroneEffectReplacement(
	fit: Fit,
	private val slotIndex: Int,
	private val removed: RemoteDroneEffectInfo?,
	private val added: RemoteDroneEffectInfo?,
) : FitEditingAction(fit) {
	override fun ModificationScope.performEdit() {
		if (removed != null) {
			// Throws unless the auxiliary fit exists and has a drone group at slotIndex.
			val droneGroup = fit.auxiliaryFit!!.drones.fitted[slotIndex]
			fit.removeDroneEffect(droneGroup)
		}

		if (added != null) {
			val droneGroup = fit.addDroneEffect(
				added.droneType,
				added.size,
				slotIndex,
			)
			droneGroup.setActive(added.isActive)
		}
	}

	override fun ModificationScope.revertEdit() {
		// Undoes performEdit in reverse order, so the removed effect returns at the same slotIndex
		// with its saved active state.
		if (added != null) {
			val droneGroup = fit.auxiliaryFit!!.drones.fitted[slotIndex]
			fit.removeDroneEffect(droneGroup)
		}

		if (removed != null) {
			val droneGroup = fit.addDroneEffect(
				removed.droneType,
				removed.size,
				slotIndex,
			)
			droneGroup.setActive(removed.isActive)
		}
	}
}
