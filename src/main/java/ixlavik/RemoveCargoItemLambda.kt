/*
 * Function object that, run with a modification scope, removes the given cargo item from the fit.
 */
package ixlavik

import ixlavik.fitting.CargoItem
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class RemoveCargoItemLambda(
    private val fit: Fit,
    private val cargoItem: CargoItem,
) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { fit.removeCargoItem(
        cargoItem = cargoItem
    ) }
}
