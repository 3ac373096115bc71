/*
 * Function object that, run with a modification scope, adds a module effect of the stored type to
 * the fit, returning the module or null.
 */
package ixlavik

import eve.data.ModuleType
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module

internal class AddModuleEffectLambda(
    private val fit: Fit,
    private val moduleType: ModuleType,
    private val index: Int?,
) : (FittingEngine.ModificationScope) -> Module? {
    override fun invoke(scope: FittingEngine.ModificationScope): Module? = with(scope) { fit.addModuleEffect(
        moduleType = moduleType,
        index = index
    ) }
}
