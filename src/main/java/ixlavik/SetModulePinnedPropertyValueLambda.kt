/*
 * Invoked with a ModificationScope, it calls setPinnedPropertyValue on the module; the attribute
 * is cast unchecked to Attribute<Any?> so the untyped stored value can be passed.
 */
package ixlavik

import eve.data.Attribute

import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module

internal class SetModulePinnedPropertyValueLambda(
    private val module: Module,
    private val attribute: Attribute<*>,
    private val value: Any?
) : (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) =
        with(modify) { @Suppress("UNCHECKED_CAST") module.setPinnedPropertyValue(attribute as Attribute<Any?>, value) }
}
