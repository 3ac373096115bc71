/*
 * Small standalone collection helpers for null-aware iteration, trimming a list's tail, index
 * lookup and integer sums.
 */
package ixlavik.utils

fun <T> nulls(size: Int): List<T> = Nulls(size)

inline fun <T> Iterable<T>.forEachNonNullIndexed(action: (index: Int, T & Any) -> Unit) {
    forEachIndexed { index, t ->
        if (t != null) action(index, t)
    }
}

/**
 * Clearing the subList view removes fromIndex through the end from this list itself; fromIndex
 * equal to size removes nothing.
 */
fun <T> MutableList<T>.removeTailFrom(fromIndex: Int) { subList(fromIndex, size).clear() }

fun <T> Collection<T>.indexOfOrNull(element: T): Int? = indexOf(element).takeIf { it != -1 }

fun <T> MutableCollection<T>.addNotNull(item: T?) = item?.let { add(it) }

inline fun <T> Iterable<T>.sumOfInts(selector: (T) -> Int): Int {
    var sum = 0
    for (element in this) {
        sum += selector(element)
    }
    return sum
}
