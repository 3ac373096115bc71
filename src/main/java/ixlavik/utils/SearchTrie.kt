/*
 * Indexes items under every prefix of their text that is at least a minimum length, so a search
 * for any such prefix returns them. Adding walks down creating nodes, removing recurses to the end
 * and prunes emptied branches on the way back, and searching only walks down.
 */
package ixlavik.utils

class SearchTrie<T> {
    private val searchItems: MutableList<T> = mutableListOf()

    private val children: MutableMap<Char, SearchTrie<T>> = mutableMapOf()

    /** O(word length)  */
    fun add(item: T, text: String, minQueryLength: Int = 1) {
        var node = this
        var remainingQueryLength = minQueryLength

        for (i in text.indices) {
            // For "abc" with minQueryLength 2, the item lands on the "ab" and "abc" nodes; with 0
            // it also lands on the root.
            if (remainingQueryLength <= 0) {
                node.searchItems.add(item)
            }

            remainingQueryLength--
            node = node.children.getOrPut(text[i]) { SearchTrie() }
        }

        if (remainingQueryLength <= 0) {
            node.searchItems.add(item)
        }
    }

    /**
     * O(word length)
     *
     * @throws IllegalArgumentException if [text] is not in this [SearchTrie]
     */
    fun remove(item: T, text: String) {
        remove(item, text, 0)
    }

    private fun remove(item: T, text: String, index: Int) {
        if (index == text.length) {
            this.searchItems.remove(item)
            return
        }

        // A missing node means no text with this path was added, so the call fails with
        // IllegalArgumentException.
        val child = requireNotNull(children[text[index]]) { "Text \"$text\" is not in this SearchTrie" }

        child.remove(item, text, index + 1)

        // Each node on the path drops the item, undoing every prefix entry that add made.
        this.searchItems.remove(item)

        // The child is unlinked once it holds neither items nor children, so empty branches do not
        // linger.
        if (child.searchItems.isEmpty() && child.children.isEmpty()) {
            children.remove(text[index])
        }
    }

    /**
     * O(word length)
     */
    fun search(word: String): Iterable<T> {
        var tree: SearchTrie<T> = this

        for (i in word.indices) {
            // Any missing character means no indexed text has this prefix.
            tree = tree.children[word[i]] ?: return emptySet()
        }

        return tree.searchItems
    }
}
