/*
 * A read-only list whose every valid index yields null; out-of-range indices are rejected as in
 * any list.
 */
package ixlavik.utils

/**
 * A list of [size] nulls.
 */
internal class Nulls<T>(override val size: Int) : AbstractList<T>() {
    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): T {
        if (index !in indices) throw IndexOutOfBoundsException("Index $index, size $size")
        return null as T
    }
}
