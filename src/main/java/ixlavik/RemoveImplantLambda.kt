/*
 * Function object that, run with a modification scope, removes the fit's implant at the given slot
 * index.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class RemoveImplantLambda(
    private val fit: Fit,
    private val slotIndex: Int,
) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { fit.removeImplant(
        slotIndex = slotIndex
    ) }
}
