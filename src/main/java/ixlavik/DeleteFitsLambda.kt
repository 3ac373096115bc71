/*
 * Removes each given fit from the fitting engine, using the modification scope it is invoked with
 * as the receiver.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class DeleteFitsLambda(private val deletedEngineFits: Set<Fit>) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(modify: FittingEngine.ModificationScope) {
        for (engineFit in deletedEngineFits) {
            with(modify) { engineFit.remove() }
        }
    }
}
