package ixlavik.utils

/**
 * Combines the given actions into a single one that performs (and reverts) each non-null action in order.
 */
fun undoRedoTogether(action1: UndoRedoAction?, action2: UndoRedoAction?, action3: UndoRedoAction? = null): UndoRedoAction {
    return object : UndoRedoAction {
        override suspend fun perform() {
            action1?.perform()
            action2?.perform()
            action3?.perform()
        }

        /**
         * Reverts in the same order as perform rather than reversed, so later actions must not
         * depend on earlier ones being undone first.
         */
        override suspend fun revert() {
            action1?.revert()
            action2?.revert()
            action3?.revert()
        }
    }
}
