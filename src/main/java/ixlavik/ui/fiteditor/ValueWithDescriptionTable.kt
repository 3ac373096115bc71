/*
 * Draws a two-column table whose values sit flush right in one column and whose descriptions sit
 * flush left in the next, paired by list index. Both columns iterate the same list with the same
 * vertical spacing, so row n of each column lines up as long as matching cells have equal heights.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ixlavik.ui.IxlavikTheme

@Composable
fun ValueWithDescriptionTable(
    items: List<ValueWithDescription>,
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(0.dp),
): Unit =
    with(IxlavikTheme.spacing) {
        // Horizontal padding between cells
        val horizontalInterCellPadding = xxsmall
        // Vertical padding between cells
        val verticalInterCellPadding = xxxsmall
        // The caller's padding wraps the whole table, while spacedBy inserts the horizontal gap
        // only between the two columns, never at the outer edges.
        Row(
            modifier = modifier.padding(padding),
            horizontalArrangement = Arrangement.spacedBy(horizontalInterCellPadding),
            verticalAlignment = Alignment.Top,
        ) {
            // Values column, aligned to the end
            Column(
                modifier = Modifier.width(IntrinsicSize.Max),
                verticalArrangement = Arrangement.spacedBy(verticalInterCellPadding),
                horizontalAlignment = Alignment.Start,
            ) {
                // IntrinsicSize.Max makes the column as wide as its widest value, and fillMaxWidth
                // stretches every cell to that width, so TextAlign.End right-aligns shorter
                // values: with "5" and "120", the "5" is drawn under the "0".
                items.forEach { item ->
                    Text(
                        text = item.value,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.End,
                    )
                }
            }
            // Descriptions column, aligned to the start
            Column(
                modifier = Modifier.width(IntrinsicSize.Max),
                verticalArrangement = Arrangement.spacedBy(verticalInterCellPadding),
                horizontalAlignment = Alignment.Start,
            ) {
                // Descriptions keep list order, so each one pairs with the value at the same
                // index.
                items.forEach { item ->
                    Text(
                        text = item.description,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Start,
                    )
                }
            }
        }
    }
