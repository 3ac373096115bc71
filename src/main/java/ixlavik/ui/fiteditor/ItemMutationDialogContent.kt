/*
 * Wraps the mutation editor in a composable function object, so dialog content can be built with
 * its arguments captured and invoked later.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import eve.data.Attribute
import eve.data.EveData
import eve.data.EveItemType
import eve.data.Mutaplasmid

internal class ItemMutationDialogContent<Item : EveItemType>(
    private val itemType: EveItemType,
    private val baseType: Item.() -> EveItemType,
    private val config: MutationDialogConfig,
    private val initiallyMutatedWith: EveData.(EveItemType) -> Mutaplasmid?,
    private val replaceItemInFit: (Item)->Unit,
    private val setMutatedAttributeValues: (Array<Pair<Attribute<*>,Double>>?)->Unit,
    private val onCloseRequest: () -> Unit
): @Composable ()->Unit {
    /**
     * Passes every constructor argument unchanged, in declaration order, to MutationEditor. The
     * setter's parameter type accepts a null array as well as a value array, so the editor can be
     * handed either.
     */
    @Composable override fun invoke() {
        MutationEditor(itemType, baseType, config, initiallyMutatedWith, replaceItemInFit, setMutatedAttributeValues, onCloseRequest)
    }
}
