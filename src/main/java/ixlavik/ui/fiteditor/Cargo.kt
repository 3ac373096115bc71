package ixlavik.ui.fiteditor

import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import compose.widgets.GridScope
import compose.widgets.inRow
import eve.data.EveData
import eve.data.EveItemType
import ixlavik.IxlavikContext
import ixlavik.fitting.CargoItem
import ixlavik.fitting.Fit
import ixlavik.ui.Icons

/**
 * The section of the cargohold: a row for each item, and one to add another; the menu of each packs the cargohold
 * for a battle. Returns the number of rows.
 */
@Composable
fun GridScope.CargoSection(firstRowIndex: Int, isFirst: Boolean, fit: Fit): Int {
    val undoRedoQueue = LocalFitEditorUndoRedoQueue.current
    // Per section, so one dialog serves the menus of every row.
    var isPackForBattleDialogShown by remember { mutableStateOf(false) }
    // A single action shared by every row's menu, the empty row included.
    val packForBattle = SlotContextAction("Pack Cargohold for Battle…", icon = { Icons.PackForBattle() }) {
        isPackForBattleDialogShown = true
    }
    var rowIndex = firstRowIndex
    // The title takes the first row index; item rows follow it.
    SectionTitleRow(rowIndex++, isFirst, "Cargohold")
    // The appended null yields one trailing empty row, whose slotIndex equals the content size.
    // Three items give slots 0 to 2, plus an empty row at slot 3.
    for ((slotIndex, cargoItem) in (fit.cargohold.contents + null).withIndex()) {
        inRow(rowIndex++) {
            CargoItemRow(fit, slotIndex, cargoItem, packForBattle, undoRedoQueue)
        }
    }
    if (isPackForBattleDialogShown) {
        PackForBattleDialog(fit, onDismiss = { isPackForBattleDialogShown = false }) { amounts, completeToAmount ->
            // One undo step adds them all; each action is made when the ones before have been performed
            undoRedoQueue.performAndAppendComposite {
                for ((itemType, amount) in amounts) {
                    // Each action reads the cargohold when it is built, after the earlier steps
                    // have run, so its indices and amounts are current. Actions that would change
                    // nothing are null and skipped.
                    packItemAction(fit, itemType, amount, completeToAmount)?.let { performAndAddStep(it) }
                }
            }
        }
    }
    // Title plus one row per item plus the empty row, so an empty cargohold takes 2 rows.
    return rowIndex - firstRowIndex
}

/**
 * Adds the amount of the item type to the cargohold, or, if [completeToAmount], what it lacks of the amount; null if
 * that adds nothing.
 */
private fun packItemAction(fit: Fit, itemType: EveItemType, amount: Int, completeToAmount: Boolean): FitEditingAction? {
    // When the type fills several slots, only the last one is changed.
    val slotIndex = fit.cargohold.contents.indexOfLast { it.type == itemType }
    // A type not yet in the cargohold is appended only for a positive amount.
    if (slotIndex < 0) return if (amount > 0) addCargoItemAction(fit, itemType, amount) else null
    val prevAmount = fit.cargohold.contents[slotIndex].amount
    // With 30 already there and an amount of 100: completing gives 100, adding gives 130.
    // Completing with 150 there keeps 150, so the action is null.
    return setCargoAmountAction(fit, slotIndex, if (completeToAmount) maxOf(prevAmount, amount) else prevAmount + amount)
}

/**
 * The row of an item of the cargohold, with its amount, or, if [cargoItem] is null, the empty row that adds one. An
 * item chosen in a row replaces its item, keeping its amount.
 */
@Composable
private fun GridScope.CargoItemRow(
    fit: Fit,
    slotIndex: Int,
    cargoItem: CargoItem?,
    packForBattle: SlotContextAction,
    undoRedoQueue: FitEditorUndoRedoQueue,
) {
    val clipboard = LocalClipboardManager.current
    fun perform(action: FitEditingAction?) = action?.let { undoRedoQueue.performAndAppend(it) }
    // A null amount keeps the row's amount, or is 1 for a new item. Choosing the same type and
    // amount does nothing.
    fun setItem(itemType: EveItemType, amount: Int?) = when {
        cargoItem == null -> perform(addCargoItemAction(fit, itemType, amount ?: 1))
        (itemType != cargoItem.type) || ((amount ?: cargoItem.amount) != cargoItem.amount) ->
            perform(replaceCargoItemAction(fit, slotIndex, itemType, amount ?: cargoItem.amount))
        else -> Unit
    }
    // Results of 0 or less are dropped, so removing one from an amount of 1 does nothing. It also
    // does nothing on the empty row.
    val addAmount = { delta: Int ->
        cargoItem?.amount?.plus(delta)?.takeIf { it > 0 }?.let { perform(setCargoAmountAction(fit, slotIndex, it)) }
        Unit
    }
    // Replacing with null removes the slot, so the rows below move up one.
    val clear = { perform(replaceCargoItemAction(fit, slotIndex, null, 0)); Unit }
    // Pasted text gives a type and an amount. On the empty row it adds an item; otherwise it
    // replaces the row's item.
    val paste = SlotContextAction.pasteFromClipboard(clipboard, EveData::cargoItemFromClipboardText) { (itemType, amount) ->
        setItem(itemType, amount)
    }
    // The empty row has nothing to cut, copy or clear, so only paste and packing are offered
    // there.
    SlotRow(
        contextActions = if (cargoItem == null) listOf(paste, packForBattle) else listOf(
            SlotContextAction.cutToClipboard(clipboard, clear, cargoItem::clipboardText),
            SlotContextAction.copyToClipboard(clipboard, cargoItem::clipboardText),
            paste,
            SlotContextAction.clear(clear),
            SlotContextAction.addOneItem(addAmount),
            SlotContextAction.removeOneItem(addAmount, showInContextMenu = true),
            packForBattle,
        ),
        editedRowContent = { onEditingCompleted ->
            EditedRowContent {
                // Editing is closed before the item is set. The null amount keeps the row's
                // amount.
                ItemSelector(
                    onItemSelected = {
                        onEditingCompleted()
                        setItem(it, null)
                    },
                    onEditingCancelled = onEditingCompleted,
                    autoSuggest = IxlavikContext.autoSuggest.getCargoItemTypes(),
                    suggestedItemContent = { itemType, _ -> Text(itemType.name) },
                    hint = "Item name",
                )
            }
        },
        fitModuleContent = {
            cell(GridCols.NAME, colSpan = GridCols.EFFECT - GridCols.NAME + 1) {
                // The empty row's text is dimmed to 40% alpha.
                val contentColor = LocalContentColor.current
                Text(
                    cargoItem?.clipboardText() ?: "Empty cargohold slot",
                    Modifier.align(Alignment.CenterStart),
                    color = if (cargoItem == null) contentColor.copy(alpha = 0.4f) else contentColor,
                )
            }
        },
    )
}
