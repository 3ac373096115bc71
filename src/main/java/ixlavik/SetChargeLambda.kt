/*
 * Invoked with a ModificationScope, it calls setCharge on the module with the stored charge type
 * and returns the resulting Charge.
 */
package ixlavik

import eve.data.ChargeType

import ixlavik.fitting.Charge
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module

internal class SetChargeLambda(private val module: Module, private val charge: ChargeType) :
    (FittingEngine.ModificationScope) -> Charge {

    override fun invoke(modify: FittingEngine.ModificationScope): Charge = with(modify) { module.setCharge(charge) }
}
