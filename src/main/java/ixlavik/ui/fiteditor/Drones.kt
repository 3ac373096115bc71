/*
 * Builds the fit editor's drone section: a title row with capacity, bandwidth and active-drone
 * use, one row per fitted drone group, and a trailing empty row for adding a group. Slot edits are
 * built as FitEditingAction objects with paired performEdit and revertEdit, so the undo-redo queue
 * can perform and reverse them. DroneGroupInfo describes a group to add or remove at a slot.
 * Actions find their group through fit.drones.fitted by slot index when they run, not through a
 * captured group. Replacement group sizes come from the fit's bandwidth, capacity and active-count
 * totals, capped by the size of the group being replaced.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import compose.input.onMousePress
import compose.widgets.GridScope
import compose.widgets.inRow

import eve.data.Attribute
import eve.data.DroneType
import eve.data.EveData

import kotlinx.coroutines.runBlocking

import ixlavik.IxlavikContext
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.maxDroneGroupSize
import ixlavik.ui.Icons
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.fiteditor.effectcolumn.displayedDroneEffect
import ixlavik.ui.widgets.TextAndTooltip
import ixlavik.utils.CompositionCounters
import ixlavik.utils.onEmptyQueryReturn

/**
 * The content used for the fit's own drone rows; DroneSection passes it to every DroneSlotRow.
 */
private val DroneSlotContent: DroneSlotContentProvider = DroneSlotContentProvider { droneGroup, carousel, toggleActive ->
    DroneSlotContent(droneGroup, carousel, toggleActive)
}

/**
 * True only if the group's bandwidth and size, added to what is already used, stay within both
 * totals; e.g. 50 of 75 bandwidth used plus a group of 25 gives 75 <= 75, but 3 of 5 active drones
 * plus a group of 3 gives 6 > 5, so the result is false.
 */
private fun canMakeActive(droneGroup: DroneGroup): Boolean {
    val drones = droneGroup.fit.drones
    val fitsBandwidth = drones.bandwidth.used + droneGroup.totalBandwidth <= drones.bandwidth.total
    val fitsActiveCount = drones.activeCount.used + droneGroup.size <= drones.activeCount.total
    return fitsBandwidth && fitsActiveCount
}

/**
 * The slot index equals the current group count, so the new group goes after the last one; the
 * null active state lets addTo make it active only if canMakeActive allows.
 */
private fun addDroneGroupAction(fit: Fit, droneType: DroneType, size: Int): FitEditingAction =
    DroneGroupReplacement(
        fit,
        null,
        DroneGroupInfo(fit.drones.fitted.size, droneType, size, null),
    )

/**
 * Records the removed group's type, size and active state, so reverting puts the same group back
 * at the same slot.
 */
internal fun removeDroneGroupAction(fit: Fit, slotIndex: Int): FitEditingAction {
    val droneGroup = fit.drones.fitted[slotIndex]
    return DroneGroupReplacement(
        fit,
        DroneGroupInfo(slotIndex, droneGroup.type, droneGroup.size, droneGroup.active),
        null,
    )
}

/**
 * Returns null when both type and size are unchanged, so no empty action reaches the undo queue.
 * Without preserveActiveState the new group's state is null, so it becomes active only if it can
 * be.
 */
internal fun replaceDroneGroupAction(
    fit: Fit,
    slotIndex: Int,
    droneType: DroneType,
    size: Int,
    preserveActiveState: Boolean,
): FitEditingAction? {
    val prevDroneGroup = fit.drones.fitted[slotIndex]
    if (prevDroneGroup.type != droneType || prevDroneGroup.size != size) {
        val newDroneGroupActiveState = if (preserveActiveState) prevDroneGroup.active else null
        return DroneGroupReplacement(
            fit,
            DroneGroupInfo(slotIndex, prevDroneGroup.type, prevDroneGroup.size, prevDroneGroup.active),
            DroneGroupInfo(slotIndex, droneType, size, newDroneGroupActiveState),
        )
    }
    return null
}

/**
 * Returns null when the size is unchanged. prevSize is read when the action is created, so undo
 * restores the size from before the edit.
 */
fun setDroneGroupSizeAction(fit: Fit, slotIndex: Int, newSize: Int): FitEditingAction? {
    val prevSize = fit.drones.fitted[slotIndex].size
    if (prevSize != newSize) {
        return object : FitEditingAction(fit) {
            override fun FittingEngine.ModificationScope.performEdit() {
                fit.drones.fitted[slotIndex].setSize(newSize)
            }

            override fun FittingEngine.ModificationScope.revertEdit() {
                fit.drones.fitted[slotIndex].setSize(prevSize)
            }
        }
    }
    return null
}

/**
 * The new state is computed once, when the action is created, and the revert sets its negation, so
 * a redo after an undo sets the same state again instead of toggling a second time.
 */
fun toggleDroneActiveStateAction(fit: Fit, slotIndex: Int): FitEditingAction {
    val newState = fit.drones.fitted[slotIndex].active.not()
    return object : FitEditingAction(fit) {
        override fun FittingEngine.ModificationScope.performEdit() {
            fit.drones.fitted[slotIndex].setActive(newState)
        }

        override fun FittingEngine.ModificationScope.revertEdit() {
            fit.drones.fitted[slotIndex].setActive(newState.not())
        }
    }
}

/**
 * Shows the drone selector as the content of a row being edited.
 */
@Composable
private fun GridScope.GridRowScope.EditedDroneRowContent(
    fit: Fit,
    currentDrone: DroneGroup?,
    carousel: Carousel<CarouselDroneType>?,
    onDroneSelected: (DroneType) -> Unit,
    onEditingCancelled: () -> Unit,
) {
    EditedRowContent {
        DroneSelector(fit, currentDrone, carousel, onDroneSelected, onEditingCancelled)
    }
}

/**
 * Returns the drone auto-suggest which, for an empty query, suggests the drone types in the carousel.
 */
@Composable
private fun rememberDroneAutoSuggest(fit: Fit, carousel: Carousel<CarouselDroneType>?) =
    IxlavikContext.autoSuggest.rememberForDroneTypes(fit).let { autoSuggest ->
        remember(autoSuggest, carousel) {
            // With no carousel this is null, so the empty query gets no carousel types to suggest.
            val variations = carousel?.items?.map { it.droneType }
            autoSuggest.onEmptyQueryReturn { variations }
        }
    }

/**
 * E.g. an amount of 5 gives "5x " followed by the type's name.
 */
fun droneGroupDisplayText(amount: Int, type: DroneType): String = "${amount}x ${type.name}"

@Composable
private fun GridScope.GridCellScope.DroneSelector(
    fit: Fit,
    currentDrone: DroneGroup?,
    carousel: Carousel<CarouselDroneType>?,
    onDroneSelected: (DroneType) -> Unit,
    onEditingCancelled: () -> Unit,
) {
    val autoSuggest = rememberDroneAutoSuggest(fit, carousel)
    // Each suggestion shows the size its group would have, computed by replacementGroupSize just
    // as the selection callbacks compute it.
    ItemSelector(
        onDroneSelected,
        onEditingCancelled,
        autoSuggest = autoSuggest,
        suggestedItemContent = { droneType, _ ->
            val droneAmount = replacementGroupSize(fit, currentDrone, droneType)
            Text(droneGroupDisplayText(droneAmount, droneType))
        },
        hint = "Drone name",
    )
}

@Composable
fun DroneStateIcon(droneGroup: DroneGroup, modifier: Modifier = Modifier, toggleActive: () -> Unit) {
    // The press is consumed, so the toggle does not also pass the press on to other handlers.
    Icons.DroneGroupState(
        droneGroup.active,
        modifier.onMousePress(consumeEvent = true) { toggleActive() },
    )
}

@Composable
private fun GridScope.GridRowScope.DroneSlotContent(
    droneGroup: DroneGroup,
    carousel: Carousel<CarouselDroneType>,
    toggleActive: () -> Unit,
) {
    cell(GridCols.STATE_ICON) {
        DroneStateIcon(droneGroup, modifier = Modifier.fillMaxSize(), toggleActive = toggleActive)
    }
    // The name cell spans every column from NAME up to RANGE, so the carousel text has that whole
    // width.
    cell(GridCols.NAME, colSpan = GridCols.RANGE - GridCols.NAME) {
        CarouselSlotContent(
            carousel,
            CarouselDroneType(droneGroup),
            { it.droneType },
            Modifier.align(Alignment.CenterStart).fillMaxWidth(),
        ) { (droneType, amount) ->
            Text(droneGroupDisplayText(amount, droneType))
        }
    }
    cell(GridCols.RANGE) { CellContentWithTooltip(displayedDroneRange(droneGroup)) }
    cell(GridCols.EFFECT) { CellContentWithTooltip(displayedDroneEffect(droneGroup)) }
}

/**
 * Reads the fit's bandwidth, capacity and active-drone totals and passes them on.
 */
private fun replacementGroupSize(fit: Fit, currentDroneGroup: DroneGroup?, replacementDroneType: DroneType): Int =
    replacementGroupSize(
        fit.drones.bandwidth.total,
        fit.drones.capacity.total,
        fit.drones.activeCount.total,
        currentDroneGroup,
        replacementDroneType,
    )

private fun replacementGroupSize(
    fitBandwidth: Double,
    fitCapacity: Int,
    maxActiveDrones: Int,
    currentDroneGroup: DroneGroup?,
    replacementDroneType: DroneType,
): Int {
    // Picking the group's own type keeps its size. Otherwise the result is the largest group the
    // fit allows, capped by the current size: with a group of 5, a type allowing 3 gives 3 and one
    // allowing 10 gives 5; with no current group the cap is Int.MAX_VALUE, so the maximum is used.
    if (currentDroneGroup != null && replacementDroneType == currentDroneGroup.type) {
        return currentDroneGroup.size
    }
    val maxGroupSize = maxDroneGroupSize(replacementDroneType, fitBandwidth, fitCapacity, maxActiveDrones)
    // A replacement group is no larger than the group it replaces
    return kotlin.math.min(maxGroupSize, currentDroneGroup?.size ?: Int.MAX_VALUE)
}

/**
 * Builds the carousel item of the group's current type and size; being a data class, it equals the
 * carousel entry only when that entry's amount matches the group's size.
 */
@Composable
fun CarouselDroneType(droneGroup: DroneGroup): CarouselDroneType = CarouselDroneType(droneGroup.type, droneGroup.size)

@Composable
private fun rememberDroneCarousel(fit: Fit, droneGroup: DroneGroup): Carousel<CarouselDroneType> {
    val droneTypes = rememberCarouselDroneTypes(droneGroup.type, fit)
    val fitBandwidth = fit.drones.bandwidth.total
    val fitCapacity = fit.drones.capacity.total
    val maxActiveDrones = fit.drones.activeCount.total

    // Maps each carousel type to the size its group would have if it replaced this group.
    fun computeDroneAmounts() = droneTypes.associateWith {
        replacementGroupSize(fitBandwidth, fitCapacity, maxActiveDrones, droneGroup, it)
    }

    // The map is remembered per type list, but it also depends on the group's size, which is not a
    // key.
    var amountByDroneType by remember(droneTypes) { mutableStateOf(computeDroneAmounts()) }
    // When the group's size changed, e.g. from 5 to 4, the stored amounts are stale and the entry
    // for its own type no longer equals the size, so they are recomputed; otherwise the current
    // item would not match any carousel entry.
    if (amountByDroneType[droneGroup.type] != droneGroup.size) {
        amountByDroneType = computeDroneAmounts()
    }
    // The carousel is rebuilt only when the amount map changes.
    return remember(amountByDroneType) {
        Carousel(amountByDroneType.map { (droneType, amount) -> CarouselDroneType(droneType, amount) })
    }
}

/**
 * Pasted text without an amount fits one drone, and larger amounts are capped at the fit's maximum
 * group size, e.g. 10 pasted with a maximum of 5 fits 5.
 */
@Composable
private fun SlotContextAction.Companion.pasteDrones(
    fit: Fit,
    fitDrones: (DroneType, amount: Int) -> Unit
): SlotContextAction =
    rememberPastePossiblyDynamicItem(
        EveData::droneGroupFromClipboardText,
        EveData::dynamicDroneFromClipboardText,
    ) { (droneType, amount) ->
        fitDrones(droneType, kotlin.math.min(amount ?: 1, maxGroupSize(fit, droneType)))
    }

/**
 * Replaces the group with drones of the type's base type, keeping its size and active state; a
 * null result is dropped by listOfNotNull in DroneSlotRow.
 */
private fun SlotContextAction.Companion.revertToBase(
    droneGroup: DroneGroup,
    actions: DroneSlotActions
): SlotContextAction? {
    val droneType = droneGroup.type
    return revertToBase(droneType) {
        actions.fitDroneGroup(droneType.baseType, droneGroup.size, true)
    }
}

@Composable
fun GridScope.DroneSlotRow(
    testTag: String,
    droneGroup: DroneGroup,
    isValid: Boolean,
    actions: DroneSlotActions,
    slotContentProvider: DroneSlotContentProvider,
) {
    // Counts this row's recompositions under its test tag.
    CompositionCounters.recomposed(testTag)

    val fit = droneGroup.fit
    val droneType = droneGroup.type
    val carousel = rememberDroneCarousel(fit, droneGroup)

    // Non-null while the mutation dialog is open, holding the type it edits.
    val (droneTypeBeingMutated, setDroneTypeBeingMutated) = remember { mutableStateOf<DroneType?>(null) }

    // Pasting passes false, so the pasted group is active only if it can be.
    val pasteAction = SlotContextAction.pasteDrones(fit) { newDroneType, amount ->
        actions.fitDroneGroup(newDroneType, amount, false)
    }
    val clipboard = LocalClipboardManager.current
    // listOfNotNull drops any builder that returned null, so the menu holds only the actions those
    // builders returned.
    val contextActions = remember(fit, droneGroup, actions, clipboard, droneType) {
        listOfNotNull(
            SlotContextAction.cutToClipboard(clipboard, actions.clear, droneGroup::clipboardText),
            SlotContextAction.copyToClipboard(clipboard, droneGroup::clipboardText),
            pasteAction,
            SlotContextAction.clear(actions.clear),
            SlotContextAction.addOneItem(actions.addAmount),
            SlotContextAction.removeOneItem(actions.addAmount, true),
            SlotContextAction.togglePrimaryState(actions.toggleActive),
            SlotContextAction.mutate(droneType) { setDroneTypeBeingMutated(droneType) },
            SlotContextAction.editMutation(droneType) { setDroneTypeBeingMutated(droneType) },
            SlotContextAction.revertToBase(droneGroup, actions),
        )
    }
    // Moving along the carousel fits the neighbouring type with its precomputed amount, keeping
    // the active state and animating the carousel.
    val shortcuts = Modifier.carouselShortcuts(carousel, CarouselDroneType(droneGroup)) { (newDroneType, amount) ->
        actions.fitDroneGroup(newDroneType, amount, true, true)
    }
    // Choosing a type in the editor sizes the group with replacementGroupSize, the same value its
    // suggestion showed, and keeps the active state.
    SlotRow(
        Modifier.testTag(testTag),
        shortcuts,
        contextActions,
        isValid = isValid,
        editedRowContent = { onEditingCompleted ->
            EditedDroneRowContent(
                fit = droneGroup.fit,
                currentDrone = droneGroup,
                carousel = carousel,
                onDroneSelected = { newDroneType ->
                    actions.fitDroneGroup(newDroneType, replacementGroupSize(fit, droneGroup, newDroneType), true)
                    onEditingCompleted()
                },
                onEditingCancelled = onEditingCompleted
            )
        },
        fitModuleContent = {
            with(slotContentProvider) {
                content(droneGroup, carousel, actions.toggleActive)
            }
        },
    )
    if (droneTypeBeingMutated != null) {
        // The slot index is looked up from the group on each composition, not captured when the
        // dialog opened.
        val slotIndex = fit.drones.fitted.indexOf(droneGroup)
        DroneGroupMutationDialog(
            fit,
            slotIndex,
            droneTypeBeingMutated,
            actions,
            LocalFitEditorUndoRedoQueue.current,
        ) {
            // Clearing the state removes the dialog from the composition.
            setDroneTypeBeingMutated(null)
        }
    }
}

/**
 * The dialog applies its changes to the fit immediately; on closing, a single undoable action covering them is
 * appended to the undo-redo queue without being performed again.
 */
@Composable
private fun DroneGroupMutationDialog(
    fit: Fit,
    slotIndex: Int,
    droneType: DroneType,
    actions: DroneSlotActions,
    undoRedoQueue: FitEditorUndoRedoQueue,
    onCloseRequest: () -> Unit,
) {
    // The type replacement the dialog currently has applied; each new replacement first reverts
    // it, so at most one stays applied.
    val performedAction: MutableState<FitEditingAction?> = remember { mutableStateOf(null) }
    // The attribute values from before any edit, kept per type; they serve as the reset values and
    // are passed to the undo action.
    val originalMutatedAttributeValues: Array<Pair<Attribute<*>, Double>>? = remember(droneType) {
        droneType.mutatedAttributesAndValues()?.toTypedArray()
    }
    val updatedMutatedAttributeValues: MutableState<List<Pair<Attribute<*>, Double>>?> =
        remember(slotIndex) { mutableStateOf(null) }
    DroneMutationDialog(
        droneType,
        { replacementDroneType: DroneType? ->
            runBlocking {
                IxlavikContext.fits.modifyAndSave(fit) {
                    performedAction.value?.run { revertEdit() }
                    // A null replacement type only reverts the previous replacement and leaves no
                    // action recorded.
                    val action = replacementDroneType?.let { actions.replaceDroneTypeAction(it) }
                    action?.run { performEdit() }
                    performedAction.value = action
                }
            }
        },
        { mutatedAttributeValues: Array<Pair<Attribute<*>, Double>>? ->
            val replacementAttributeValues = mutatedAttributeValues
                ?: originalMutatedAttributeValues
                ?: return@DroneMutationDialog
            // The type is read from the fit again, because a replacement made by the first
            // callback may have changed it.
            val editedDroneType = fit.drones.fitted[slotIndex].type
            runBlocking {
                saveDroneMutation(fit, editedDroneType, replacementAttributeValues)
            }
            // A null argument means a reset to the original values, so nothing is recorded for the
            // attributes; otherwise the values now on the type are stored for the undo action.
            updatedMutatedAttributeValues.value = when (mutatedAttributeValues) {
                null -> null
                else -> editedDroneType.mutatedAttributesAndValues()
            }
        },
        {
            val replacementMutatedAttributeValues = updatedMutatedAttributeValues.value?.toTypedArray()
            // An action is appended only if a type replacement or an attribute change remains when
            // the dialog closes.
            if (performedAction.value != null || replacementMutatedAttributeValues != null) {
                // The edits were already applied while the dialog was open, so the action is appended without
                // being performed again; false leaves the selection as it is on undo and redo.
                undoRedoQueue.append(
                    DroneMutationUndoRedoAction(replacementMutatedAttributeValues, fit, performedAction, slotIndex, originalMutatedAttributeValues),
                    false
                )
            }
            // Called whether or not an action was appended.
            onCloseRequest()
        },
    )
}

@Composable
private fun GridScope.EmptyDroneSlotRow(fit: Fit, fitDroneGroup: (DroneType, amount: Int) -> Unit) {
    // The empty row's context menu holds only the paste action.
    val clipboard = LocalClipboardManager.current
    val pasteAction = SlotContextAction.pasteDrones(fit, fitDroneGroup)
    val contextActions = remember(fit, fitDroneGroup, clipboard) {
        listOf(pasteAction)
    }
    // With no current group, replacementGroupSize gives the largest group the fit allows for the
    // chosen type.
    SlotRow(
        Modifier.testTag("drone-row-empty"),
        contextActions = contextActions,
        editedRowContent = { onEditingCompleted ->
            EditedDroneRowContent(
                fit = fit,
                currentDrone = null,
                carousel = null,
                onDroneSelected = { droneType ->
                    fitDroneGroup(droneType, replacementGroupSize(fit, null, droneType))
                    onEditingCompleted()
                },
                onEditingCancelled = onEditingCompleted,
            )
        },
        fitModuleContent = { /* Not "filled" so there's nothing to show. */ },
    )
}


@Composable
private fun droneSectionTitle(fit: Fit): AnnotatedString {
    return buildAnnotatedString {
        append("Drones")
        // Each resource gives its usage text and a validity flag; an invalid usage is shown in the
        // theme's error color.
        val (capacityText, capacityIsValid) = resourceUseText(fit.drones.capacity) { used, total ->
            "${DroneCapacityTitle(used, false)}/${DroneCapacityTitle(total, false)}"
        }
        val (bandwidthText, bandwidthIsValid) = resourceUseText(fit.drones.bandwidth) { used, total ->
            "${DroneBandwidthTitle(used, false)}/${DroneBandwidthTitle(total, false)}"
        }
        val (droneCountText, droneCountIsValid) = resourceUseText(fit.drones.activeCount) { used, total ->
            "${DroneCountTitle(used, false)}/${DroneCountTitle(total, false)}"
        }
        val errorColor = IxlavikTheme.colors.base().errorContent
        withStyle(IxlavikTheme.textStyles.fitEditorSectionTitleExtraInfo) {
            append("  ")
            append(withValidUsageStyle("$capacityText capacity", capacityIsValid, errorColor))
            append("  ")
            append(withValidUsageStyle("$bandwidthText bandwidth", bandwidthIsValid, errorColor))
            append("  ")
            append(withValidUsageStyle("$droneCountText active drones", droneCountIsValid, errorColor))
        }
    }
}

/**
 * The largest group of the type the fit's totals allow, used to cap pasted amounts.
 */
private fun maxGroupSize(fit: Fit, droneType: DroneType) =
    maxDroneGroupSize(
        droneType,
        fit.drones.bandwidth.total,
        fit.drones.capacity.total,
        fit.drones.activeCount.total
    )

@Composable
fun rememberDroneSlotActions(fit: Fit, slotIndex: Int, undoRedoQueue: FitEditorUndoRedoQueue): DroneSlotActions =
    // The group is a key too, so that the slot of a removed group gets new actions for the group taking its place
    rememberSlotActions(fit, slotIndex, undoRedoQueue, fit.drones.fitted[slotIndex]) {
        // addAmount adds the amount to the group's current size; when the size does not change,
        // setDroneGroupSizeAction returns null and nothing is queued.
        DroneSlotActions(
            DroneGroupReplaceAction(this, fit, slotIndex, undoRedoQueue),
            DroneTypeReplaceAction(fit, slotIndex),
            toggleActive = DroneActiveStateToggleAction(this, undoRedoQueue, fit, slotIndex),
            clear = DroneGroupRemoveAction(this, undoRedoQueue, fit, slotIndex),
            addAmount = { amount ->
                val newSize = fit.drones.fitted[slotIndex].size + amount
                setDroneGroupSizeAction(fit, slotIndex, newSize)?.let { undoRedoQueue.performAndAppend(it) }
            },
        )
    }

@Composable
fun GridScope.DroneSection(firstRowIndex: Int, isFirst: Boolean = false, fit: Fit): Int {
    // The section is skipped, taking no rows, only when the fit can neither fit drones nor has
    // any; drones on a fit that cannot fit them are still shown, with isValid false.
    val canFitDrones = fit.drones.canFitDrones
    val droneGroups = fit.drones.fitted
    val hasDrones by derivedStateOf { droneGroups.isNotEmpty() }
    if (!canFitDrones && !hasDrones) {
        return 0
    }

    var rowIndex = firstRowIndex
    // The post-increment gives the title firstRowIndex and leaves rowIndex at the first group's
    // row.
    SectionTitleRow(rowIndex++, isFirst, droneSectionTitle(fit))

    val undoRedoQueue = LocalFitEditorUndoRedoQueue.current
    droneGroups.forEachIndexed { slotIndex, droneGroup ->
        inRow(rowIndex++) {
            DroneSlotRow(
                testTag = "drones-row-$slotIndex",
                droneGroup = droneGroup,
                isValid = canFitDrones,
                actions = rememberDroneSlotActions(fit, slotIndex, undoRedoQueue),
                slotContentProvider = DroneSlotContent,
            )
        }
    }

    inRow(rowIndex++) {
        EmptyDroneSlotRow(fit) { droneType, amount ->
            undoRedoQueue.performAndAppend(addDroneGroupAction(fit, droneType, amount))
        }
    }
    // The number of rows used: the title, one per group and the empty row, e.g. 5 for 3 groups.
    return rowIndex - firstRowIndex
}

/**
 * The carousel's item for a drone group: a drone type, and the size its group takes with it.
 */
data class CarouselDroneType(val droneType: DroneType, val amount: Int)

/**
 * The actions of a drone group's row.
 */
class DroneSlotActions(
    fitDroneGroup: (DroneType, amount: Int, preserveActiveState: Boolean, triggerCarouselAnimation: Boolean) -> Unit,
    val replaceDroneTypeAction: (DroneType) -> FitEditingAction?,
    val toggleActive: () -> Unit,
    val clear: () -> Unit,
    val addAmount: (Int) -> Unit,
) {
    /**
     * Kept private so callers go through fitDroneGroup, whose last argument has a default.
     */
    private val fitDroneGroupAction = fitDroneGroup

    /**
     * Replaces the group with [amount] drones of the type; they are active as the group was if
     * [preserveActiveState], else if they can be.
     */
    fun fitDroneGroup(droneType: DroneType, amount: Int, preserveActiveState: Boolean, triggerCarouselAnimation: Boolean = false) =
        fitDroneGroupAction(droneType, amount, preserveActiveState, triggerCarouselAnimation)
}

/**
 * Shows the cells of a drone group's row; the drone rows of the fit and those of the drones affecting it show
 * different effects.
 */
fun interface DroneSlotContentProvider {
    /**
     * Called inside the row's cells with the row's group, its carousel and the toggle action.
     */
    @Composable
    fun GridScope.GridRowScope.content(droneGroup: DroneGroup, carousel: Carousel<CarouselDroneType>, toggleActive: () -> Unit)
}

/**
 * A drone group in a slot of the fit's drone bay; [active] null makes it active if it can be.
 */
data class DroneGroupInfo(val slotIndex: Int, val type: DroneType, val size: Int, val active: Boolean?) {

    /**
     * Adds the group at its slot; a null active state is resolved by canMakeActive on the added
     * group.
     */
    fun addTo(scope: FittingEngine.ModificationScope, fit: Fit) = with(scope) {
        val droneGroup = fit.addDroneGroup(type, size, slotIndex)
        droneGroup.setActive(active ?: canMakeActive(droneGroup))
    }

    /**
     * Looks the group up by slot index when called, so it removes whatever group then holds that
     * slot.
     */
    fun removeFrom(scope: FittingEngine.ModificationScope, fit: Fit) = with(scope) {
        fit.removeDroneGroup(fit.drones.fitted[slotIndex])
    }
}

/**
 * The drones' optimal range, and their falloff if they have any.
 */
fun displayedDroneRange(droneGroup: DroneGroup): TextAndTooltip? =
    displayedRange(droneGroup.optimalRange?.value, droneGroup.falloff?.value)
