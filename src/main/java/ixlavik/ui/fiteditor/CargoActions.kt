package ixlavik.ui.fiteditor

import eve.data.EveItemType
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

/**
 * Adds the amount of the item type to the end of the fit's cargohold.
 */
fun addCargoItemAction(fit: Fit, itemType: EveItemType, amount: Int): FitEditingAction {
    // The end index is fixed when the action is made. The revert removes whatever sits there, so
    // it relies on the cargohold being as this action left it.
    val slotIndex = fit.cargohold.contents.size
    return object : FitEditingAction(fit) {
        override fun FittingEngine.ModificationScope.performEdit() {
            fit.addCargoItem(itemType, amount, slotIndex)
        }

        override fun FittingEngine.ModificationScope.revertEdit() {
            fit.removeCargoItem(fit.cargohold.contents[slotIndex])
        }
    }
}

/**
 * Sets the amount of the cargohold's item at [slotIndex]; null if it is that already.
 */
fun setCargoAmountAction(fit: Fit, slotIndex: Int, newAmount: Int): FitEditingAction? {
    // The old amount is taken when the action is made, and the revert sets it back.
    val prevAmount = fit.cargohold.contents[slotIndex].amount
    if (prevAmount == newAmount) return null
    return object : FitEditingAction(fit) {
        override fun FittingEngine.ModificationScope.performEdit() {
            fit.cargohold.contents[slotIndex].setAmount(newAmount)
        }

        override fun FittingEngine.ModificationScope.revertEdit() {
            fit.cargohold.contents[slotIndex].setAmount(prevAmount)
        }
    }
}

/**
 * Replaces the cargohold's item at [slotIndex] with [amount] of [itemType]; removes it if [itemType] is null.
 */
fun replaceCargoItemAction(fit: Fit, slotIndex: Int, itemType: EveItemType?, amount: Int): FitEditingAction {
    // The old type and amount are taken now, so the revert can rebuild the same item in the same
    // slot.
    val prevItem = fit.cargohold.contents[slotIndex]
    val prevType = prevItem.type
    val prevAmount = prevItem.amount
    return object : FitEditingAction(fit) {
        override fun FittingEngine.ModificationScope.performEdit() {
            // Removed and re-added at the same index, so the item keeps its place.
            fit.removeCargoItem(fit.cargohold.contents[slotIndex])
            if (itemType != null) fit.addCargoItem(itemType, amount, slotIndex)
        }

        override fun FittingEngine.ModificationScope.revertEdit() {
            // With a null type, the perform only removed the item, so the revert only re-adds it.
            if (itemType != null) fit.removeCargoItem(fit.cargohold.contents[slotIndex])
            fit.addCargoItem(prevType, prevAmount, slotIndex)
        }
    }
}
