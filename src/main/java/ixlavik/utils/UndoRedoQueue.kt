/*
 * Keeps a linear history of reversible actions with a cursor: entries below index are applied, and
 * entries from index on were undone and can be redone. Undo reverts the entry before the cursor
 * and steps back, while redo re-performs the one at it and steps forward. Composite blocks run
 * their steps immediately and record them as one entry.
 */
package ixlavik.utils

class UndoRedoQueue {
    private val actions = mutableListOf<UndoRedoAction>()
    /**
     * Always between 0 and actions.size; for example, with 3 actions and two undos it is 1.
     */
    private var index: Int = 0

    suspend fun performAndAppend(action: UndoRedoAction) {
        action.perform()
        append(action)
    }

    fun append(action: UndoRedoAction) {
        // Appending discards any actions that could still be redone
        actions.removeTailFrom(index)
        actions += action
        ++index
    }

    suspend fun undo(): Boolean {
        if (index == 0) {
            return false
        }
        val action = actions[index - 1]
        action.revert()
        --index
        return true
    }

    suspend fun redo(): Boolean {
        if (index == actions.size) {
            return false
        }
        val action = actions[index]
        action.perform()
        ++index
        return true
    }

    suspend fun performAndAppendComposite(block: suspend CompositeUndoRedoScope.() -> Unit) {
        val steps = mutableListOf<UndoRedoAction>()
        object : CompositeUndoRedoScope {
            override suspend fun performAndAddStep(action: UndoRedoAction) {
                action.perform()
                steps += action
            }
        }.block()
        // A block that adds no steps leaves the history untouched, so the redoable entries
        // survive.
        if (steps.isEmpty()) {
            return
        }
        append(object : UndoRedoAction {
            override suspend fun perform() {
                for (action in steps) {
                    action.perform()
                }
            }

            override suspend fun revert() {
                // Reverting last-first brings state back step by step to how it was before the
                // first step.
                for (action in steps.reversed()) {
                    action.revert()
                }
            }
        })
    }

    interface CompositeUndoRedoScope {
        suspend fun performAndAddStep(action: UndoRedoAction)
    }
}
