package ixlavik

import eve.data.ModuleSlotType
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

/**
 * Identifies the module by slot type plus index. RemoveModuleLambda passes the module object instead.
 */
internal class RemoveModuleInSlotLambda(
    private val fit: Fit,
    private val slotType: ModuleSlotType,
    private val slotIndex: Int,
) : (FittingEngine.ModificationScope) -> Unit {
    /**
     * The slot is resolved only when invoked, so whichever module fills slotIndex at that time is
     * removed.
     */
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { fit.removeModule(
        slotType = slotType,
        slotIndex = slotIndex
    ) }
}
