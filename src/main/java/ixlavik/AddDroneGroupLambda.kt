/*
 * Function object that, run with a modification scope, adds a drone group of the stored type, size
 * and index to the fit and returns it.
 */
package ixlavik

import eve.data.DroneType
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine

internal class AddDroneGroupLambda(
    private val fit: Fit,
    private val droneType: DroneType,
    private val size: Int,
    private val index: Int?,
) : (FittingEngine.ModificationScope) -> DroneGroup {
    override fun invoke(scope: FittingEngine.ModificationScope): DroneGroup = with(scope) { fit.addDroneGroup(
        droneType = droneType,
        size = size,
        index = index
    ) }
}
