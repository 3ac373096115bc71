/*
 * Function object that, run with a modification scope, fits an implant of the stored type to the
 * fit and returns it.
 */
package ixlavik

import eve.data.ImplantType
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Implant

internal class FitImplantLambda(
    private val fit: Fit,
    private val implantType: ImplantType,
) : (FittingEngine.ModificationScope) -> Implant {
    override fun invoke(scope: FittingEngine.ModificationScope): Implant = with(scope) { fit.fitImplant(
        implantType = implantType
    ) }
}
