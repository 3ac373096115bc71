/*
 * Runs the given callback once, passing nothing else along.
 */
package ixlavik.utils

private fun finishEditing(onEditingFinished: () -> Unit) {
    onEditingFinished()
}
