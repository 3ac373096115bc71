/*
 * Invoked with a ModificationScope, it calls setEnabled on the stored fit item with the stored
 * flag, returning nothing.
 */
package ixlavik

import ixlavik.fitting.FitItemWithEnabledState
import ixlavik.fitting.FittingEngine

internal class SetEnabledLambda(private val item: FitItemWithEnabledState, private val isEnabled: Boolean) :
    (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) {

        with(modify) { item.setEnabled(isEnabled) }
    }
}
