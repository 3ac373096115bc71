/*
 * A reversible suspending step: perform applies it, revert undoes it.
 */
package ixlavik.utils

interface UndoRedoAction {
    suspend fun perform()
    suspend fun revert()
}
