package ixlavik

import kotlin.jvm.internal.Ref
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

/**
 * Runs block against a saving scope for savedFit.
 */
internal class ModifyAndSaveLambda<R>(
    private val savedFit: Fit,
    private val modificationScope: Ref.ObjectRef<FitSavingModificationScope>,
    private val block: (FitSavingModificationScope) -> R
) : (FittingEngine.ModificationScope) -> R {
    override fun invoke(modify: FittingEngine.ModificationScope): R {
        val scope = FitSavingModificationScope(savedFit, modify)
        // Stored before block runs, so the caller can read the scope afterwards, even if block
        // throws.
        modificationScope.element = scope
        return block(scope)
    }
}
