/*
 * Function object that, run with a modification scope, removes the given hostile effect from the
 * fit.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.RemoteEffect

internal class RemoveHostileEffectLambda(
    private val fit: Fit,
    private val effect: RemoteEffect,
) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { fit.removeHostileEffect(
        effect = effect
    ) }
}
