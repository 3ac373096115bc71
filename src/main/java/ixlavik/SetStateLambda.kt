/*
 * Invoked with a ModificationScope, it calls setState on the module with the stored new state.
 */
package ixlavik

import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module

internal class SetStateLambda(private val module: Module, private val newState: Module.State) :
    (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) = with(modify) { module.setState(newState) }
}
