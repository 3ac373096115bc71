/*
 * Function object that, run with a modification scope, removes the module's loaded charge.
 */
package ixlavik

import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module

internal class RemoveChargeLambda(private val module: Module) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { module.removeCharge() }
}
