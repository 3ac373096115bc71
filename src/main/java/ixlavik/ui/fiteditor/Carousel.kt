package ixlavik.ui.fiteditor

import ixlavik.fitting.utils.AppBugException

class Carousel<T>(val items: List<T>) {
    // Returns the item after current, staying on the last item; a null current starts at the first item
    fun next(current: T): T {
        val currentIndex = items.indexOf(current)
        // An absent null leaves index -1, so adding one lands on index 0.
        if (currentIndex == -1 && current != null) throw AppBugException("Can't find item $current in carousel")
        return items[(currentIndex + 1).coerceAtMost(items.lastIndex)]
    }

    // Returns the item before current, staying on the first item; a null current starts at the last item
    fun prev(current: T): T {
        val currentIndex = items.indexOf(current).takeIf { it != -1 } ?: run {
            if (current != null) throw AppBugException("Can't find item $current in carousel")
            // Starting one past the end makes the step below land on the last index; size 3 gives
            // index 2.
            items.size
        }
        return items[(currentIndex - 1).coerceAtLeast(0)]
    }

    operator fun contains(item: T) = item in items
}
