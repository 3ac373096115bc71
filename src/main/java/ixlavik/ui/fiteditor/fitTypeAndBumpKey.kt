/*
 * Fits the given item type with null as the mutation argument, clears any mutated attribute
 * values, then increments a change key so state tied to it updates.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import eve.data.Attribute
import eve.data.EveItemType

internal fun <Item : EveItemType> fitTypeAndBumpKey(
    itemType: EveItemType,
    replaceItemInFit: (Item) -> Unit,
    mutatedType: MutableState<EveItemType?>,
    setMutatedAttributeValues: (Array<Pair<Attribute<*>, Double>>?) -> Unit,
    mutationChangeKey: MutableIntState
) {
    fitType(itemType, replaceItemInFit, mutatedType, null)
    setMutatedAttributeValues(null)
    // Readers of this Compose state see a new value even when the fitted type itself did not
    // change.
    mutationChangeKey.intValue += 1
}
