/*
 * Invoked with a ModificationScope, it calls setSubsystem on the fit with the stored subsystem
 * type and returns the resulting Subsystem.
 */
package ixlavik

import eve.data.SubsystemType

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Subsystem

internal class SetSubsystemLambda(
    private val fit: Fit,
    private val subsystemType: SubsystemType
) : (FittingEngine.ModificationScope) -> Subsystem {

    override fun invoke(modify: FittingEngine.ModificationScope): Subsystem = with(modify) { fit.setSubsystem(subsystemType) }
}
