package ixlavik.ui.fiteditor

import ixlavik.utils.UndoRedoAction
import ixlavik.utils.UndoRedoQueue

/**
 * A limited interface of [UndoRedoQueue] for use by the fit editor.
 */
interface FitEditorUndoRedoQueue {
    /**
     * restoreSelection defaults to true in all three methods, so callers must pass false
     * explicitly to opt out.
     */
    fun performAndAppend(action: UndoRedoAction, restoreSelection: Boolean = true)
    fun performAndAppendComposite(
        restoreSelection: Boolean = true,
        block: suspend UndoRedoQueue.CompositeUndoRedoScope.() -> Unit
    )
    fun append(action: UndoRedoAction, restoreSelection: Boolean = true)
}
