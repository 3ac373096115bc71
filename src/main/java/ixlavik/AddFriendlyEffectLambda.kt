/*
 * Function object that, run with a modification scope, adds source's friendly effect to the fit at
 * the given index and returns that effect.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.RemoteEffect

internal class AddFriendlyEffectLambda(
    private val fit: Fit,
    private val source: Fit,
    private val index: Int?,
) : (FittingEngine.ModificationScope) -> RemoteEffect {
    override fun invoke(scope: FittingEngine.ModificationScope): RemoteEffect = with(scope) { fit.addFriendlyEffect(
        source = source,
        index = index
    ) }
}
