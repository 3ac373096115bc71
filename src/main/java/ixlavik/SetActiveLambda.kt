/*
 * Invoked with a ModificationScope, it calls setActive on the stored drone group with the stored
 * flag inside that scope.
 */
package ixlavik

import ixlavik.fitting.DroneGroup
import ixlavik.fitting.FittingEngine

internal class SetActiveLambda(
    private val droneGroup: DroneGroup,
    private val isActive: Boolean,
) : (FittingEngine.ModificationScope) -> Unit {
    override fun invoke(scope: FittingEngine.ModificationScope) = with(scope) { droneGroup.setActive(isActive = isActive) }
}
