/*
 * Function object that, run with a modification scope, fits a booster of the stored type to the
 * fit and returns it.
 */
package ixlavik

import eve.data.BoosterType
import ixlavik.fitting.Booster
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class FitBoosterLambda(
    private val fit: Fit,
    private val boosterType: BoosterType,
) : (FittingEngine.ModificationScope) -> Booster {
    override fun invoke(scope: FittingEngine.ModificationScope): Booster = with(scope) { fit.fitBooster(
        boosterType = boosterType
    ) }
}
