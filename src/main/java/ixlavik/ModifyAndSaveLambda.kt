/*
 * Runs a block in an engine modification scope, which is wrapped together with the saved fit in a
 * FitSavingModificationScope, and returns the block's result.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class ModifyAndSaveLambda<R>(
    private val savedFit: Fit,
    private val block: (FitSavingModificationScope) -> R
) : (FittingEngine.ModificationScope) -> R {
    override fun invoke(modify: FittingEngine.ModificationScope): R {
        val scope = FitSavingModificationScope(savedFit, modify)
        return block(scope)
    }
}
