/*
 * A block for the engine's modify: invoked with a ModificationScope, it runs
 * fit.removeModuleEffect for the stored module inside that scope.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module

internal class RemoveModuleEffectLambda(
    private val fit: Fit,
    private val module: Module,
) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { fit.removeModuleEffect(
        module = module
    ) }
}
