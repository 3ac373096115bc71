// Stands in for the author's Compose library (compose.widgets): the grid of indexed rows and cells.
package compose.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.isSpecified

/**
 * The content scope of a grid: its rows, by index.
 */
interface GridScope {
    /** Emits the row at [rowIndex]; rows are laid out top to bottom in index order. */
    @Composable
    fun row(rowIndex: Int, modifier: Modifier = Modifier, content: @Composable GridRowScope.() -> Unit)

    /** The content scope of a row: its cells, by column. */
    interface GridRowScope {
        /** Emits the cell starting at column [cellIndex] and covering [colSpan] columns. */
        @Composable
        fun cell(
            cellIndex: Int,
            colSpan: Int = 1,
            modifier: Modifier = Modifier,
            content: @Composable GridCellScope.() -> Unit,
        )
    }

    /** The content scope of a cell, a box as wide as its columns. */
    interface GridCellScope : BoxScope
}

/**
 * Numbers the rows [content] emits from [rowIndex]: its `row(0)` is the grid's row [rowIndex].
 */
@Composable
fun GridScope.inRow(rowIndex: Int, content: @Composable GridScope.() -> Unit) {
    val grid = this
    val firstRowIndex = rowIndex
    object : GridScope {
        @Composable
        override fun row(
            rowIndex: Int,
            modifier: Modifier,
            content: @Composable GridScope.GridRowScope.() -> Unit,
        ) = grid.row(firstRowIndex + rowIndex, modifier, content)
    }.content()
}

/**
 * A grid whose columns have the given widths; [Dp.Unspecified] columns share the width left by the others.
 * [modifierForItems] applies to every cell, and [itemsAlignment] places the cells vertically in their row.
 */
@Composable
fun SimpleGrid(
    columnWidths: List<Dp>,
    modifier: Modifier = Modifier,
    itemsAlignment: Alignment.Vertical = Alignment.Top,
    modifierForItems: Modifier = Modifier,
    content: @Composable GridScope.() -> Unit,
) {
    val scope = SimpleGridScope(columnWidths, itemsAlignment, modifierForItems)
    Layout(content = { scope.content() }, modifier = modifier) { measurables, constraints ->
        val rowConstraints = constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity)
        val rows = measurables.sortedBy { it.layoutId as Int }.map { it.measure(rowConstraints) }
        val width = rows.maxOfOrNull { it.width }?.coerceAtLeast(constraints.minWidth) ?: constraints.minWidth
        layout(width, rows.sumOf { it.height }.coerceIn(constraints.minHeight, constraints.maxHeight)) {
            var y = 0
            rows.forEach {
                it.place(0, y)
                y += it.height
            }
        }
    }
}

private class SimpleGridScope(
    val columnWidths: List<Dp>,
    val itemsAlignment: Alignment.Vertical,
    val modifierForItems: Modifier,
) : GridScope, GridScope.GridRowScope {
    @Composable
    override fun row(rowIndex: Int, modifier: Modifier, content: @Composable GridScope.GridRowScope.() -> Unit) {
        Layout(content = { content() }, modifier = modifier.layoutId(rowIndex)) { measurables, constraints ->
            val fixedWidths = columnWidths.map { if (it.isSpecified) it.roundToPx() else 0 }
            val flexibleCount = columnWidths.count { !it.isSpecified }
            val flexibleWidth = if (flexibleCount == 0 || !constraints.hasBoundedWidth) 0
                else (constraints.maxWidth - fixedWidths.sum()).coerceAtLeast(0) / flexibleCount
            val widths = columnWidths.mapIndexed { i, w -> if (w.isSpecified) fixedWidths[i] else flexibleWidth }
            val starts = widths.runningFold(0, Int::plus)

            val cells = measurables.map {
                val (first, span) = it.layoutId as Pair<*, *>
                val start = first as Int
                val end = (start + span as Int).coerceAtMost(widths.size)
                starts[start] to it.measure(Constraints(maxWidth = starts[end] - starts[start]))
            }
            val height = cells.maxOfOrNull { it.second.height } ?: 0
            layout(starts.last().coerceIn(constraints.minWidth, constraints.maxWidth), height) {
                cells.forEach { (x, cell) -> cell.place(x, itemsAlignment.align(cell.height, height)) }
            }
        }
    }

    @Composable
    override fun cell(
        cellIndex: Int,
        colSpan: Int,
        modifier: Modifier,
        content: @Composable GridScope.GridCellScope.() -> Unit,
    ) {
        Box(modifierForItems.then(modifier).layoutId(cellIndex to colSpan)) {
            CellScope(this).content()
        }
    }
}

private class CellScope(box: BoxScope) : GridScope.GridCellScope, BoxScope by box
