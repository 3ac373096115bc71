package ixlavik.ui.fiteditor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import compose.widgets.GridScope
import eve.data.ModuleSlotType

/**
 * The key of a module row, or of the charge row below it: the rack and the first slot of the row's slot group.
 */
data class ModuleRowKey(val slotType: ModuleSlotType, val slotIndex: Int, val isChargeRow: Boolean = false)

/**
 * The selection of one row of the fit grid. The selected row has the focus, so it gets the keys. A row is selected
 * by its key: the one its section provides with [LocalSlotRowKey], else its index in the grid. The module rows'
 * keys follow their slots as a rack's modules are grouped and ungrouped.
 */
class SlotSelectionModel {

    /**
     * Null means no row is selected. Only select and the group callbacks below change it.
     */
    var selectedKey: Any? by mutableStateOf(null)
        private set

    /**
     * Counts the requests for the selected row to take the focus.
     */
    internal var focusRequests by mutableIntStateOf(0)
        private set

    /**
     * The grid index of each selectable row, as last composed.
     */
    private val rowIndexByKey = mutableMapOf<Any, Int>()

    /**
     * The grid index of the selected row when it was last composed; it stays when the row goes.
     */
    private var selectedRowIndex: Int? = null

    fun select(key: Any?) {
        selectedKey = key
        // The stored index is updated only when the key has a composed row. Otherwise the old
        // index stays, so onSlotLayoutChanged can still find the row's place.
        rowIndexByKey[key]?.let { selectedRowIndex = it }
        // This runs even when the key is unchanged, so selecting the same row again still asks it
        // to take the focus.
        focusRequests++
    }

    internal fun onRowComposed(key: Any, rowIndex: Int) {
        rowIndexByKey[key] = rowIndex
        if (key == selectedKey) selectedRowIndex = rowIndex
    }

    internal fun onRowDisposed(key: Any, rowIndex: Int) {
        // The entry is removed only if it still records this index. A key already composed at
        // another index is not dropped when its old place is disposed.
        if (rowIndexByKey[key] == rowIndex) rowIndexByKey.remove(key)
    }

    /**
     * Selects the row [delta] rows after the selected one; rows that can't be selected are skipped.
     */
    internal fun selectBy(delta: Int) {
        // Does nothing when no row is selected or the selected row is not composed.
        val selectedIndex = rowIndexByKey[selectedKey] ?: return
        val rows = rowIndexByKey.entries.sortedBy { it.value }
        // Moving past either end does nothing. Example: rows at 2, 5 and 9 with 5 selected; a
        // delta of 1 selects 9, and a delta of 2 selects nothing.
        val position = rows.indexOfFirst { it.value == selectedIndex }
        rows.getOrNull(position + delta)?.let { select(it.key) }
    }

    internal fun isFirstRowSelected(): Boolean =
        (selectedKey != null) && (rowIndexByKey[selectedKey] == rowIndexByKey.values.minOrNull())

    /**
     * A selection on any slot of the new group moves to the group's row.
     */
    fun onGroupAssembled(group: MultiModuleSlot) = moveSelection(group) { it in group.slotIndices }

    /**
     * The group's first slot keeps its key, as a single slot.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onGroupDisbanded(group: MultiModuleSlot) = Unit

    fun onSlotAddedToGroup(group: MultiModuleSlot, slotIndex: Int) = moveSelection(group) { it == slotIndex }

    /**
     * The selection follows only when the removed slot lies before the group's first remaining
     * slot, meaning it keyed the group's row. Example: 2 is removed from group 2, 3, 4 while row 2
     * is selected, so row 3 is selected.
     */
    fun onSlotRemovedFromGroup(group: MultiModuleSlot, slotIndex: Int) =
        moveSelection(group) { (it == slotIndex) && (slotIndex < group.slotIndices.first()) }

    /**
     * Selects [group]'s row if the selected row is of a slot of its rack for which [movesToGroup].
     */
    private inline fun moveSelection(group: MultiModuleSlot, movesToGroup: (slotIndex: Int) -> Boolean) {
        // Keys that are not module rows are left alone. copy keeps isChargeRow, so a selected
        // charge row moves to the group's charge row.
        val key = selectedKey as? ModuleRowKey ?: return
        if ((key.slotType == group.slotType) && movesToGroup(key.slotIndex))
            // This sets the key directly, so no focus request is made. The stored index catches up
            // when the row is composed.
            selectedKey = key.copy(slotIndex = group.slotIndices.first())
    }

    /**
     * When the selected row is gone, selects the row now at its place, or the last row.
     */
    fun onSlotLayoutChanged() {
        val key = selectedKey ?: return
        // A selected row that is still composed keeps the selection.
        if (key in rowIndexByKey) return
        val rowIndex = selectedRowIndex ?: return
        // Example: rows at 0, 3 and 7. If the gone row was at 5, row 7 is selected. If it was at
        // 8, the last row, 7, is selected.
        val rows = rowIndexByKey.entries.sortedBy { it.value }
        (rows.firstOrNull { it.value >= rowIndex } ?: rows.lastOrNull())?.let { select(it.key) }
    }
}


/**
 * This throws when no model is provided above the grid.
 */
internal val LocalSlotSelectionModel = staticCompositionLocalOf<SlotSelectionModel> { error("No SlotSelectionModel provided") }

/**
 * The key a section gives the selectable row it emits; see [SlotSelectionModel].
 */
internal val LocalSlotRowKey = staticCompositionLocalOf<Any?> { null }

/**
 * The index in the grid of the row being composed.
 */
internal val LocalGridRowIndex = staticCompositionLocalOf { -1 }

/**
 * The fit grid's scope: it tells each row's content and modifiers the row's index in the grid.
 */
internal class IndexedRowsGridScope(private val grid: GridScope) : GridScope {
    @Composable
    override fun row(rowIndex: Int, modifier: Modifier, content: @Composable GridScope.GridRowScope.() -> Unit) {
        // Rows read their index from here. Outside a row it is -1.
        CompositionLocalProvider(LocalGridRowIndex provides rowIndex) {
            grid.row(rowIndex, modifier, content)
        }
    }
}
