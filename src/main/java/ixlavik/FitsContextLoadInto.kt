/*
 * Lazily lists the root handle and every handle reachable through stored dependency ids, yielding
 * each one as it leaves the queue.
 */
package ixlavik

import kotlin.collections.ArrayDeque

/**
 * Breadth-first walk from root, which is yielded first; dependency ids with no handle are
 * skipped.
 */
internal fun FitsContext.loadIntoSequence(
    root: FitHandle,
    isTree: Boolean,
    initialQueueCapacity: Int
): Sequence<FitHandle> =
    sequence {
        val queue = ArrayDeque<FitHandle>(initialQueueCapacity)
        queue.add(root)
        // When isTree is true, no visited set is kept, so a handle reached along two paths is
        // queued and yielded twice.
        val visited = if (isTree) null else mutableSetOf(root)
        while (queue.isNotEmpty()) {
            val handle = queue.removeFirst()
            yield(handle)
            for (otherHandleId in (handle as FitHandleImpl).requireStoredFit().dependencyFitIds) {
                val otherHandle = handleById(otherHandleId) ?: continue
                if (visited == null || visited.add(otherHandle)) queue.add(otherHandle )
            }
        }
    }
