/*
 * Suspending helper that simply forwards to the given queue's redo.
 */
package ixlavik.ui.fiteditor

import ixlavik.utils.UndoRedoQueue

suspend fun redoLatest(undoRedoQueue: UndoRedoQueue) {
    undoRedoQueue.redo()
}
