/*
 * Function object that, run with a modification scope, removes the fit's booster at the given slot
 * index.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class RemoveBoosterLambda(
    private val fit: Fit,
    private val slotIndex: Int,
) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { fit.removeBooster(
        slotIndex = slotIndex
    ) }
}
