/*
 * Breadth-first traversal from the receiver, either eagerly calling action on each node or lazily
 * as a sequence. Both keep a FIFO queue. Unless isTree is set, they also keep a set of nodes
 * already queued, so shared or cyclic children are visited once.
 */
package ixlavik.utils

inline fun <T> T.inBfsOrder(
    children: (T) -> Iterable<T>,
    isTree: Boolean = false,
    initialQueueCapacity: Int = 0,
    action: (T) -> Unit,
) {
    val queue = ArrayDeque<T>(initialQueueCapacity).apply { add(this@inBfsOrder) }
    val explored = if (isTree) null else mutableSetOf(this)

    while (queue.isNotEmpty()) {
        val item = queue.removeFirst()
        action(item)

        // When explored is null (trees), the null-safe add gives null, so every child is queued.
        // Otherwise only children newly added to the set pass.
        children(item).forEach { child ->
            if (explored?.add(child) != false)
                queue.add(child)
        }
    }
}

inline fun <T> T.bfsSequence(
    noinline children: (T) -> Iterable<T>,
    isTree: Boolean = false,
    initialQueueCapacity: Int = 0,
): Sequence<T> = sequence {
    val queue = ArrayDeque<T>(initialQueueCapacity).apply { add(this@bfsSequence) }
    val explored = if (isTree) null else mutableSetOf(this@bfsSequence)

    while (queue.isNotEmpty()) {
        val item = queue.removeFirst()
        yield(item)

        children(item).forEach { child ->
            if (explored?.add(child) != false)
                queue.add(child)
        }
    }
}
