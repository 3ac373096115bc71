/*
 * Invoked with a ModificationScope, it calls setAmount on the cargo item with the stored amount
 * inside that scope.
 */
package ixlavik

import ixlavik.fitting.CargoItem
import ixlavik.fitting.FittingEngine

internal class SetAmountLambda(private val item: CargoItem, private val amount: Int) :
    (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) {

        with(modify) { item.setAmount(amount) }
    }
}
