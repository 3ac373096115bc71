/*
 * Maps an engine fit to its handle's stored fit id, throwing when no handle exists.
 */
package ixlavik

import ixlavik.fitting.Fit

internal class SaveFitIdLambda(private val context: FitsContext) : (Fit) -> Int {
    override fun invoke(fit: Fit) = context.handleByEngineFit[fit]!!.fitId
}
