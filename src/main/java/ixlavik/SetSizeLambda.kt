/*
 * Invoked with a ModificationScope, it calls setSize on the drone group with the stored size,
 * returning nothing.
 */
package ixlavik

import ixlavik.fitting.DroneGroup
import ixlavik.fitting.FittingEngine

internal class SetSizeLambda(private val droneGroup: DroneGroup, private val size: Int) :
    (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) {

        with(modify) { droneGroup.setSize(size) }
    }
}
