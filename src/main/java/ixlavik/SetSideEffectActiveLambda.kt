/*
 * Invoked with a ModificationScope, it calls setSideEffectActive on the booster with the stored
 * side effect and active flag, returning nothing.
 */
package ixlavik

import eve.data.BoosterType

import ixlavik.fitting.Booster
import ixlavik.fitting.FittingEngine

internal class SetSideEffectActiveLambda(
    private val booster: Booster,
    private val sideEffect: BoosterType.SideEffect,
    private val active: Boolean
) : (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) {

        with(modify) { booster.setSideEffectActive(sideEffect, active) }
    }
}
