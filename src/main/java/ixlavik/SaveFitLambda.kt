/*
 * Builds an updated stored fit from an engine fit, passing along a mapper from engine fits to
 * stored fit ids.
 */
package ixlavik

import ixlavik.fitting.Fit
import ixlavik.storage.StoredFit

internal class SaveFitLambda(private val fit: Fit, private val context: FitsContext) : (StoredFit) -> StoredFit {
    override fun invoke(storedFit: StoredFit) =
        StoredFit.withUpdatesFrom(storedFit, fit, SaveFitIdLambda(context))
}
