package ixlavik.ui.fiteditor

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import compose.widgets.GridScope
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.Tooltip
import ixlavik.ui.widgets.TextAndTooltip

/**
 * Shows the text of a cell on one line, with its tooltip while hovered; a null value leaves the cell empty.
 */
@Composable
fun GridScope.GridCellScope.CellContentWithTooltip(textAndTooltip: TextAndTooltip?) {
    // A null value draws nothing, leaving the cell empty.
    if (textAndTooltip == null)
        return
    IxlavikTheme.Tooltip(textAndTooltip.tooltipContent, Modifier.align(Alignment.CenterStart)) {
        // One line, cut with an ellipsis, so a long text does not make the row taller.
        Text(textAndTooltip.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
