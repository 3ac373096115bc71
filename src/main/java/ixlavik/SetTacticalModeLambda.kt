/*
 * Invoked with a ModificationScope, it calls setTacticalMode on the fit with the stored tactical
 * mode type and returns the resulting TacticalMode.
 */
package ixlavik

import eve.data.TacticalModeType

import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.TacticalMode

internal class SetTacticalModeLambda(
    private val fit: Fit,
    private val tacticalModeType: TacticalModeType
) : (FittingEngine.ModificationScope) -> TacticalMode {

    override fun invoke(modify: FittingEngine.ModificationScope): TacticalMode =
        with(modify) { fit.setTacticalMode(tacticalModeType) }
}
