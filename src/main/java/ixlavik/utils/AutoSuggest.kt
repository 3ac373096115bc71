package ixlavik.utils

/**
 * Gives the suggestions for a query; null when it has none to give.
 */
class AutoSuggest<T>(private val suggest: suspend (String) -> List<T>?) : suspend (String) -> List<T>? {
    override suspend fun invoke(query: String): List<T>? = suggest(query)
}

/**
 * Suggests those of [items] whose names have, for each word of the query, a word starting with it (ignoring case),
 * in the order of [comparator]; a query with no words suggests all the items.
 * [dedupeFactor] is about how many times an item is found for one word of a query (how many words of its name start
 * alike); it sizes the set that drops the repeats.
 */
fun <T> autoSuggest(
    items: Iterable<T>,
    dedupeFactor: Int = 1,
    nameGetter: (T) -> String,
    comparator: Comparator<in T>,
): AutoSuggest<T> {
    // Sorted once, so both the trie lists and the empty-query answer follow the comparator.
    val sortedItems = items.sortedWith(comparator)
    val trie = SearchTrie<T>()
    // Added in order, so the trie's lists are in order too
    for (item in sortedItems) {
        for (word in nameGetter(item).searchWords())
            trie.add(item, word)
    }

    return AutoSuggest { query ->
        val queryWords = query.searchWords()
        if (queryWords.isEmpty())
            // A query with no words, such as "" or " - ", returns every item.
            return@AutoSuggest sortedItems
        val itemsByWord = queryWords.map { word ->
            trie.search(word).let { it.toCollection(LinkedHashSet(it.count() / dedupeFactor)) }
        }
        // Keeps the items that match every query word, in sorted order. If any word has no match,
        // the result is empty.
        itemsByWord.first().filter { item -> itemsByWord.all { item in it } }
    }
}

/**
 * Answers a blank query with what [provider] returns, and other queries as this does.
 */
fun <T> (suspend (String) -> List<T>?).onEmptyQueryReturn(provider: () -> List<T>?) = AutoSuggest { query ->
    if (query.isBlank()) provider() else this(query)
}

private val NON_WORD_CHARS = Regex("[^\\p{L}\\p{N}]+")

/**
 * Splits on runs of anything but letters and digits, for example "Shield-Extender II" gives
 * [shield, extender, ii].
 */
private fun String.searchWords() = lowercase().split(NON_WORD_CHARS).filter { it.isNotEmpty() }
