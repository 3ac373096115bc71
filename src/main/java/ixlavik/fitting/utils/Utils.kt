package ixlavik.fitting.utils


/**
 * Maps each element to its index; an element that occurs more than once maps to its last index.
 */
fun <T> Iterable<T>.associateWithIndex(): Map<T, Int> = withIndex().associate { (index, element) -> element to index }


/**
 * Thrown when the program finds itself in a state its code should make impossible.
 */
class AppBugException(message: String) : RuntimeException(message)
