/*
 * Checks ship suggestions from EveAutoSuggest and removal from SearchTrie. A query matches a ship
 * when each query word starts some word of the ship's name, ignoring case. Matches are ordered
 * shortest name first, and a blank query lists every ship.
 */
package ixlavik.ui

import eve.data.EveData
import ixlavik.utils.SearchTrie
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class EveAutoSuggestTest {
    @Test
    fun `a query suggests the ship types with a name word starting with each of its words, shortest name first`() = runBlocking {
        val shipTypes = EveAutoSuggest(EveData.loadStandard()).getShipTypes()
        suspend fun suggested(query: String) = shipTypes(query)?.map { it.name }

        assertEquals(listOf("Rifter", "Rupture"), suggested("r"))
        // Case and a trailing space make no difference to the match.
        assertEquals(listOf("Rupture"), suggested("RUP "))
        // All words must match the same name, so words from two different ships give nothing.
        assertEquals(emptyList(), suggested("rifter rupture"))
        // The dialog's Enter or Tab in the empty field lists them all
        assertEquals(
            listOf("Loki", "Vexor", "Rifter", "Svipul", "Rupture", "Tempest", "Claymore", "Thrasher", "Hurricane"),
            suggested(" ")
        )
    }

    @Test
    fun `a word removed from the search trie leaves the words it shares a prefix with`() {
        val trie = SearchTrie<String>()
        trie.add("rifter", "rifter", minQueryLength = 2)
        trie.add("rupture", "rupture", minQueryLength = 2)
        // Removing "rupture" leaves "rifter" findable under their shared "r" prefix, while "ru"
        // now finds nothing.
        trie.remove("rupture", "rupture")
        assertEquals(listOf("rifter"), trie.search("rif").toList())
        assertEquals(emptyList(), trie.search("ru").toList())
    }
}
