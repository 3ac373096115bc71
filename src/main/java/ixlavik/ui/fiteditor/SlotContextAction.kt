/*
 * Describes one action that can be run on a fit editor slot: an optional context-menu label, an
 * icon, keyboard shortcuts and the callback to run. The companion factories build the standard
 * slot actions. Each factory pairs a callback supplied by the caller with a fixed label, icon and
 * shortcut from FitEditorKeyShortcuts. Factories that pass a null displayName build actions that
 * are reached only through their shortcuts. The mutation-related factories return null when the
 * action does not apply to the item type, so callers must drop null results.
 */
package ixlavik.ui.fiteditor

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeviceHub
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Undo
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import compose.input.KeyShortcut

import eve.data.EveData
import eve.data.EveItemType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ixlavik.IxlavikContext
import ixlavik.fitting.Fit

/**
 * The primary constructor takes a whole collection of shortcuts. enabled defaults to true, and
 * icon defaults to null, which means no icon.
 */
class SlotContextAction(
    val displayName: String?,
    val enabled: Boolean = true,
    val icon: (@Composable () -> Unit)? = null,
    val shortcuts: Collection<KeyShortcut> = emptyList(),
    val action: () -> Unit
) {
    /**
     * Wraps a single nullable shortcut in a one-element list. A null shortcut becomes an empty
     * list, so the action has no key binding and can only be triggered from the menu.
     */
    constructor(
        displayName: String?,
        enabled: Boolean = true,
        icon: (@Composable () -> Unit)? = null,
        shortcut: KeyShortcut?,
        action: () -> Unit,
    ) : this(displayName, enabled, icon, shortcut?.let(::listOf) ?: emptyList(), action)

    companion object {
        // Unlike most factories, this one binds every shortcut in the clearSlot collection rather
        // than a single key.
        fun clear(
            action: () -> Unit
        ) = SlotContextAction(
            displayName = "Remove",
            icon = { Icon(Icons.Default.Close, null) },
            shortcuts = FitEditorKeyShortcuts.clearSlot,
            action = action
        )

        // Turns the step callback into a fixed increment: triggering the action calls
        // addAmount(1).
        fun addOneItem(
            addAmount: (Int) -> Unit
        ) = SlotContextAction(
            displayName = "Add Another",
            icon = { Icon(Icons.Default.Add, null) },
            shortcut = FitEditorKeyShortcuts.addOneItem,
            action = { addAmount(1) }
        )

        // Calls addAmount(-1). When showInContextMenu is false, only the label is dropped and the
        // icon is still supplied.
        fun removeOneItem(
            addAmount: (Int) -> Unit,
            showInContextMenu: Boolean
        ) = SlotContextAction(
            displayName = if (showInContextMenu) "Remove One" else null,
            icon = { Icon(Icons.Default.Remove, null) },
            shortcut = FitEditorKeyShortcuts.removeOneItem,
            action = { addAmount(-1) }
        )

        // Same label and shortcut as the Int-based variant, but the caller's no-argument callback
        // decides how much is added.
        fun addOneItem(
            addOne: () -> Unit
        ) = SlotContextAction(
            displayName = "Add Another",
            icon = { Icon(Icons.Default.Add, null) },
            shortcut = FitEditorKeyShortcuts.addOneItem,
            action = addOne
        )


        // When hidden from the menu, this variant drops both the label and the icon.
        fun removeOneItem(
            removeOne: () -> Unit,
            showInContextMenu: Boolean
        ) = SlotContextAction(
            displayName = if (showInContextMenu) "Remove One" else null,
            icon = if (showInContextMenu) { { Icon(Icons.Default.Remove, null) } } else null,
            shortcut = FitEditorKeyShortcuts.removeOneItem,
            action = removeOne
        )

        // No label, so this action is reached only through the toggleItemEnabled shortcuts;
        // togglePrimaryState below follows the same pattern.
        fun toggleEnabledState(
            action: () -> Unit
        ) = SlotContextAction(
            displayName = null,
            shortcuts = FitEditorKeyShortcuts.toggleItemEnabled,
            action = action
        )

        fun togglePrimaryState(
            action: () -> Unit
        ) = SlotContextAction(
            displayName = null,
            shortcuts = FitEditorKeyShortcuts.toggleItemPrimaryState,
            action = action
        )

        // Label-less and bound to the single toggleItemOnline shortcut; toggleOverloadState below
        // works the same way with its own shortcut.
        fun toggleOnlineState(
            action: () -> Unit
        ) = SlotContextAction(
            displayName = null,
            shortcut = FitEditorKeyShortcuts.toggleItemOnline,
            action = action
        )

        fun toggleOverloadState(
            action: () -> Unit
        ) = SlotContextAction(
            displayName = null,
            shortcut = FitEditorKeyShortcuts.toggleItemOverheated,
            action = action
        )

        // The clipboard text is computed and written before clearAction runs. This lets
        // clipboardText still read the slot's contents before they are removed.
        fun cutToClipboard(
            clipboardManager: ClipboardManager,
            clearAction: () -> Unit,
            clipboardText: () -> String
        ) = SlotContextAction(
            displayName = "Cut",
            icon = {
                Icon(SVGIcons.Cut, null)
            },
            shortcut = FitEditorKeyShortcuts.cutItemToClipboard,
            action = {
                clipboardManager.setText(AnnotatedString(clipboardText()))
                clearAction()
            },
        )

        fun copyToClipboard(
            clipboardManager: ClipboardManager,
            clipboardText: () -> String
        ) = SlotContextAction(
            displayName = "Copy",
            icon = {
                Icon(SVGIcons.ContentCopy, null)
            },
            shortcut = FitEditorKeyShortcuts.copyItemToClipboard,
            action = {
                clipboardManager.setText(AnnotatedString(clipboardText()))
            },
        )

        // Pastes only when the clipboard has text and the parser returns a non-null item. If
        // getText() returns null or the parser rejects the text, the action does nothing.
        fun <T> pasteFromClipboard(
            clipboardManager: ClipboardManager,
            itemFromClipboardText: (EveData, String) -> T?,
            pasteItem: (T) -> Unit
        ) = SlotContextAction(
            displayName = "Paste",
            icon = {
                Icon(SVGIcons.ContentPaste, null)
            },
            shortcut = FitEditorKeyShortcuts.pasteItemFromClipboard,
            action = {
                clipboardManager.getText()?.let { clipboardContent ->
                    itemFromClipboardText.invoke(IxlavikContext.eveData, clipboardContent.text)
                }?.let(pasteItem)
            },
        )


        // Variant for a parser that suspends. The action starts a coroutine in the given scope and
        // returns at once, so pasteItem runs later, from inside that coroutine.
        fun <T> pasteFromClipboard(
            coroutineScope: CoroutineScope,
            clipboardManager: ClipboardManager,
            itemFromClipboardText: suspend (EveData, String) -> T?,
            pasteItem: (T) -> Unit
        ) = SlotContextAction(
            displayName = "Paste",
            icon = {
                Icon(SVGIcons.ContentPaste, null)
            },
            shortcut = FitEditorKeyShortcuts.pasteItemFromClipboard,
            action = {
                // Parsing the clipboard text may suspend, so it runs in the given scope
                coroutineScope.launch {
                    // The clipboard is read inside the coroutine, when it runs, not at the moment
                    // the action is triggered.
                    clipboardManager.getText()?.let { clipboardContent ->
                        itemFromClipboardText(IxlavikContext.eveData, clipboardContent.text)
                    }?.let(pasteItem)
                }
            },
        )

        // Merges the amount into the last cargo stack of the same type if one exists, and
        // otherwise adds a new stack. Either way the change goes through the undo/redo queue.
        fun addToCargo(
            undoRedoQueue: FitEditorUndoRedoQueue,
            fit: Fit,
            itemType: EveItemType,
            amount: Int = 1
        ) = SlotContextAction(
            displayName = "Add to Cargo",
            icon = {
                Icon(Icons.Default.ArrowDownward, null)
            },
            shortcut = FitEditorKeyShortcuts.addToCargohold,
            action = {
                val cargoItems = fit.cargohold.contents
                val existingItemSlotIndex = cargoItems.indexOfLast { it.type == itemType }
                val existingItem = cargoItems.getOrNull(existingItemSlotIndex)

                val action = if (existingItem == null) {
                    // indexOfLast gives -1 when no stack matches, and getOrNull(-1) then gives
                    // null, which leads to this branch.
                    addCargoItemAction(fit, itemType, amount)
                } else {
                    // Example: 5 of the type at cargo index 2 plus the default amount 1 gives
                    // setCargoAmountAction(fit, 2, 6).
                    setCargoAmountAction(fit, existingItemSlotIndex, existingItem.amount + amount)
                }

                if (action != null) {
                    // The helper can return null, and in that case nothing is performed or
                    // recorded.
                    undoRedoQueue.performAndAppend(action)
                }
            },
        )

        fun mutate(
            itemType: EveItemType,
            openMutationEditWindow: () -> Unit
        ): SlotContextAction? {
            // Already-mutated types are handled by editMutation instead, so this factory returns
            // null for them.
            if (itemType.mutation != null) return null
            // Also returns null when the data lists no mutaplasmids able to mutate this type.
            if (IxlavikContext.eveData.mutaplasmidsMutating(itemType).isEmpty()) return null
            return SlotContextAction(
                displayName = "Mutate",
                icon = { Icon(Icons.Default.DeviceHub, null) },
                shortcut = FitEditorKeyShortcuts.mutate,
                action = openMutationEditWindow
            )
        }

        fun editMutation(
            itemType: EveItemType,
            openMutationEditWindow: () -> Unit
        ): SlotContextAction? {
            // The null check here is the opposite of mutate's first check, so mutate and
            // editMutation never both return an action for the same type. That is why they can
            // share the mutate shortcut.
            if (itemType.mutation == null) return null
            return SlotContextAction(
                displayName = "Edit Mutation",
                icon = { Icon(Icons.Default.Edit, null) },
                shortcut = FitEditorKeyShortcuts.mutate,
                action = openMutationEditWindow
            )
        }

        fun revertToBase(
            itemType: EveItemType,
            action: () -> Unit,
        ): SlotContextAction? {
            // Offered only for mutated types; for any other type this returns null.
            if (itemType.mutation == null) return null
            return SlotContextAction(
                displayName = "Revert To Base",
                icon = { Icon(Icons.Default.Undo, null) },
                shortcut = FitEditorKeyShortcuts.revertToBase,
                action = action
            )
        }
    }
}
