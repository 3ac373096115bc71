package ixlavik.ui.fiteditor

import androidx.compose.runtime.MutableState
import eve.data.Attribute
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.utils.UndoRedoAction

/**
 * Fit editor undo redo action, which represents change in mutated attributes of the drone
 *
 * @param replacementMutatedAttributeValues The replacement attribute values, which are being set
 * when performing this action.
 * @param fit The fit, for which this action is being performed.
 * @param performedAction The state holding the currently performed action.
 * @param slotIndex Index of the drone group slot whose mutated attributes should be updated.
 * @param prevAttributeValues The replaced mutated attribute values, which were set before
 * the action was performed.
 */
class DroneMutationUndoRedoAction(
    private val replacementMutatedAttributeValues: Array<Pair<Attribute<*>, Double>>?,
    private val fit: Fit,
    private val performedAction: MutableState<FitEditingAction?>,
    private val slotIndex: Int,
    private val prevAttributeValues: Array<Pair<Attribute<*>, Double>>?,
) : UndoRedoAction {
    /**
     * Performs the wrapped action, then applies the replacement mutated values to the drone group
     * currently in slotIndex.
     */
    override suspend fun perform() {
        // The wrapped action runs first, so the drone type is read from the slot after that action
        // has taken effect.
        performedAction.value?.perform()

        // With no replacement values, only the wrapped action is performed.
        if (replacementMutatedAttributeValues == null) return

        val fits = IxlavikContext.fits
        fits.modifyAndSave(fit) {
            setMutatedAttributeValues(
                fit.drones.fitted[slotIndex].type,
                *replacementMutatedAttributeValues,
            )
        }
    }

    override suspend fun revert() {
        // Reverting follows the same order as perform: the wrapped action is reverted before the
        // previous values are restored.
        performedAction.value?.revert()

        // Previous values are restored only when both arrays are present; otherwise only the
        // wrapped action is reverted.
        if (replacementMutatedAttributeValues == null || prevAttributeValues == null) return

        val fits = IxlavikContext.fits
        fits.modifyAndSave(fit) {
            setMutatedAttributeValues(
                fit.drones.fitted[slotIndex].type,
                *prevAttributeValues,
            )
        }
    }
}
