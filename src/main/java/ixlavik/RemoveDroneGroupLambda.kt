/*
 * Function object that, run with a modification scope, removes the given drone group from the fit.
 */
package ixlavik

import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class RemoveDroneGroupLambda(
    private val fit: Fit,
    private val droneGroup: DroneGroup,
) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { fit.removeDroneGroup(
        droneGroup = droneGroup
    ) }
}
