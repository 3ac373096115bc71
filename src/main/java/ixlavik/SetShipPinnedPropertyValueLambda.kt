/*
 * Invoked with a ModificationScope, it calls setPinnedPropertyValue on the ship; the attribute is
 * cast unchecked to Attribute<Any?> so the untyped stored value fits.
 */
package ixlavik

import eve.data.Attribute

import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Ship

internal class SetShipPinnedPropertyValueLambda(
    private val ship: Ship,
    private val attribute: Attribute<*>,
    private val value: Any?
) : (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) = with(modify) { @Suppress("UNCHECKED_CAST") ship.setPinnedPropertyValue(attribute as Attribute<Any?>, value) }
}
