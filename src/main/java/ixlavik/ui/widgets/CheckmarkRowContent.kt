/*
 * Supplies row-scoped content that shows Checkmark for the row's checked flag.
 */
package ixlavik.ui.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val CheckmarkRowContent: @Composable (RowScope.(Boolean) -> Unit) = { checkedRow: Boolean ->
	Checkmark(checkedRow)
}
