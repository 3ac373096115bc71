/*
 * Compose helpers for conditional modifiers, select-all text values, reacting when focus is gained
 * and turning off focus, plus a set view over a Unit-valued map.
 */
package ixlavik.utils

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

inline fun Modifier.thenIf(condition: Boolean, modifier: Modifier.() -> Modifier) = if (condition) modifier() else this

fun TextFieldValue.withAllTextSelected(): TextFieldValue = copy(selection = TextRange(0, text.length))

@Composable
inline fun InteractionSource.onFocus(crossinline action: () -> Unit) {
    val isFocused by collectIsFocusedAsState()
    // Keyed on isFocused, the effect relaunches on each focus change, so action runs once each
    // time focus is gained, not when it is lost.
    LaunchedEffect(isFocused) { if (isFocused) action() }
}

fun Modifier.nonFocusable() = focusProperties { canFocus = false }

/**
 * Live view backed by this map: add puts Unit and returns true only for a new key, while removal
 * and iteration go through the map's keys.
 */
fun <T> MutableMap<T, Unit>.asMutableSet(): MutableSet<T> = object : AbstractMutableSet<T>() {
    override val size: Int get() = this@asMutableSet.size
    override fun add(element: T): Boolean = put(element, Unit) == null
    override fun iterator(): MutableIterator<T> = keys.iterator()
    override fun remove(element: T): Boolean = keys.remove(element)
    override fun isEmpty(): Boolean = this@asMutableSet.isEmpty()
}
