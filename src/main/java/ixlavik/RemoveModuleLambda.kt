/*
 * Invoked with a ModificationScope, it calls fit.removeModule with the stored module object inside
 * that scope, returning nothing.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module

internal class RemoveModuleLambda(
    private val fit: Fit,
    private val module: Module,
) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { fit.removeModule(
        module = module
    ) }
}
