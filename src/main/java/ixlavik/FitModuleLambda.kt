/*
 * Function object that, run with a modification scope, fits a module of the stored type into the
 * given slot index and returns it.
 */
package ixlavik

import eve.data.ModuleType
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module

internal class FitModuleLambda(
    private val fit: Fit,
    private val moduleType: ModuleType,
    private val slotIndex: Int,
) : (FittingEngine.ModificationScope) -> Module {
    override fun invoke(scope: FittingEngine.ModificationScope): Module = with(scope) { fit.fitModule(
        moduleType = moduleType,
        slotIndex = slotIndex
    ) }
}
