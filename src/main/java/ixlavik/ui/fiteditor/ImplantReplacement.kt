/*
 * Undoable fit edit that swaps one implant for another; a null side makes it a plain fitting or a
 * plain removal.
 */
package ixlavik.ui.fiteditor

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class ImplantReplacement(
	fit: Fit,
	private val removed: ImplantInfo?,
	private val fitted: ImplantInfo?,
) : FitEditingAction(fit) {

	override fun FittingEngine.ModificationScope.performEdit() {
		removed?.removeFrom(this@performEdit, fit)
		fitted?.fitTo(this@performEdit, fit)
	}

	/**
	 * Undoes performEdit by running its steps in the opposite order.
	 */
	override fun FittingEngine.ModificationScope.revertEdit() {
		fitted?.removeFrom(this@revertEdit, fit)
		removed?.fitTo(this@revertEdit, fit)
	}

}
