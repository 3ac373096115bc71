/*
 * Gives a mutaplasmid's short name for display, or "None" when there is none.
 */
package ixlavik.ui.fiteditor

import eve.data.Mutaplasmid

internal object MutaplasmidShortName : (Mutaplasmid?)->String {
    override fun invoke(mutaplasmid: Mutaplasmid?) = mutaplasmid?.shortName ?: "None"
}
