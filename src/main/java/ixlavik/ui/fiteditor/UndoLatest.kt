/*
 * Suspending helper that simply forwards to the given queue's undo.
 */
package ixlavik.ui.fiteditor

import ixlavik.utils.UndoRedoQueue

suspend fun undoLatest(undoRedoQueue: UndoRedoQueue) {
    undoRedoQueue.undo()
}
