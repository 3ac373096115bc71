/*
 * Turns one edited number into the array form the mutated-attribute setter expects, pairing it
 * with the attribute this mutation targets.
 */
package ixlavik.ui.fiteditor

import eve.data.Attribute
import eve.data.AttributeMutation
import eve.data.EveData

internal class AttributeValueSetter(
    private val setMutatedAttributeValues: (Array<Pair<Attribute<*>, Double>>) -> Unit,
    private val eveData: EveData,
    private val attrMutation: AttributeMutation
) : (Double) -> Unit {
    /**
     * Each call sends a one-element array, with the attribute looked up by id from eveData every
     * time.
     */
    override fun invoke(newAttributeValue: Double) =
        setMutatedAttributeValues(
            
            arrayOf(
                eveData.attributes[attrMutation.attributeId] to newAttributeValue,
            )
        )
}
