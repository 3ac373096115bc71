/*
 * Invoked with a ModificationScope, it calls setMutatedAttributeValue on the stored item type with
 * the attribute and its new double value, returning nothing.
 */
package ixlavik

import eve.data.Attribute
import eve.data.EveItemType

import ixlavik.fitting.FittingEngine

internal class SetMutatedAttributeValueLambda(
    private val item: EveItemType,
    private val attribute: Attribute<*>,
    private val value: Double
) : (FittingEngine.ModificationScope) -> Unit {

    override fun invoke(modify: FittingEngine.ModificationScope) {

        with(modify) { item.setMutatedAttributeValue(attribute, value) }
    }
}
