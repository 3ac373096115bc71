/*
 * Builds the module racks of the fit editor grid: each rack gets a title row with its hardpoint or
 * calibration use, then one row per slot group from ModuleSlotGroupsState, plus a charge row under
 * any module that takes charges. Each row's actions come from rememberModuleSlotActions, which
 * turns fitting changes into undoable actions on the FitEditorUndoRedoQueue. The context menu, key
 * shortcuts, state icon and item selector all act through these actions. A group row shows its
 * first slot's module, but scales power and CPU by the group size and passes every module of the
 * group to the effect column. ModuleSection returns how many rows it used, so the caller can place
 * the next section.
 */
package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import compose.widgets.GridScope
import compose.widgets.inRow
import eve.data.ChargeType
import eve.data.EveData
import eve.data.ModuleSlotType
import eve.data.ModuleType
import eve.data.asCpu
import eve.data.asDistance
import eve.data.asPower
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.Module
import ixlavik.ui.Icons
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.fiteditor.effectcolumn.displayedChargeEffect
import ixlavik.ui.fiteditor.effectcolumn.displayedModuleEffect
import ixlavik.ui.widgets.LocalStandardDialogs
import ixlavik.ui.widgets.TextAndTooltip
import ixlavik.ui.widgets.TextTooltip
import ixlavik.utils.AutoSuggest
import ixlavik.utils.onEmptyQueryReturn

/**
 * The charges the module can load, in groups of a charge and its variations.
 */
fun chargeGrouping(moduleType: ModuleType): List<List<ChargeType>> =
    IxlavikContext.eveData.chargesForModule(moduleType)
        .groupBy { it.variationParentTypeId }.values
        .map { charges -> charges.sortedWith(compareBy({ it.metaGroupId }, { it.name })) }
        .sortedBy { it.first().name }


/**
 * The actions of a module row, and of its charge row.
 */
class ModuleSlotActions(
    val fitModule: (ModuleType, preserveState: Boolean, triggerCarouselAnimation: Boolean) -> Unit,
    val replaceModuleAction: (ModuleType) -> FitEditingAction?,
    val addOne: () -> Unit,
    val removeOne: () -> Unit,
    val clear: () -> Unit,
    val toggleOnline: () -> Unit,
    val toggleOverload: () -> Unit,
    val togglePrimary: () -> Unit,
    val setCharge: (ChargeType?, triggerCarouselAnimation: Boolean) -> Unit,
)

/**
 * The actions of the slot group's row; new ones when its module changes.
 */
@Composable
fun rememberModuleSlotActions(
    fit: Fit,
    slotGroup: ModuleSlotGroup,
    undoRedoQueue: FitEditorUndoRedoQueue,
    rackSlotGroupActions: RackSlotGroupActions?,
): ModuleSlotActions = rememberSlotActions(fit, slotGroup, slotGroup.repModule, undoRedoQueue, rackSlotGroupActions) {
    /**
     * Each action object is given the receiver this; setCharge checks that receiver's stale flag
     * itself and does nothing once the flag is set.
     */
    val slotType = slotGroup.slotType
    ModuleSlotActions(
        fitModule = RememberedModuleSetter(this, fit, slotGroup, undoRedoQueue, rackSlotGroupActions),
        replaceModuleAction = PreserveReplacedFitAction(fit, slotGroup),
        addOne = FillEmptySlotAction(this, slotGroup, fit, slotType, undoRedoQueue, rackSlotGroupActions),
        removeOne = RemoveSlotAction(this, slotGroup, fit, slotType, undoRedoQueue, rackSlotGroupActions),
        clear = RemoveSlotGroupAction(this, undoRedoQueue, fit, slotGroup, rackSlotGroupActions),
        toggleOnline = ToggleOnlineStateAction(this, undoRedoQueue, fit, slotGroup),
        toggleOverload = ToggleOverloadStateAction(this, fit, slotGroup, undoRedoQueue),
        togglePrimary = TogglePrimaryStateAction(this, undoRedoQueue, fit, slotGroup),
        setCharge = { chargeType, triggerCarouselAnimation ->
            if (!stale) {
                // A non-null action is both performed and appended to the queue; a null one leaves
                // the fit and the undo history unchanged.
                setChargeAction(fit, slotGroup, chargeType)?.let {
                    undoRedoQueue.performAndAppend(it.withCarouselAnimation(triggerCarouselAnimation))
                }
            }
        },
    )
}


/**
 * rackSectionTitle reads this map with getValue, so a slot type missing from it throws instead of
 * showing a plain title.
 */
private val RACK_TITLES = mapOf(
    ModuleSlotType.HIGH to "High Slots",
    ModuleSlotType.MEDIUM to "Medium Slots",
    ModuleSlotType.LOW to "Low Slots",
    ModuleSlotType.RIG to "Rig Slots",
)

@Composable
private fun rackSectionTitle(fit: Fit, slotType: ModuleSlotType): AnnotatedString = buildAnnotatedString {
    append(RACK_TITLES.getValue(slotType))
    val fitting = fit.fitting
    // Only the high and rig racks add usage texts; any other rack shows just its name.
    val usages = when (slotType) {
        ModuleSlotType.HIGH -> listOf(
            resourceUseText(fitting.turretHardpoints) { used, total -> "$used/$total turrets" },
            resourceUseText(fitting.launcherHardpoints) { used, total -> "$used/$total launchers" },
        )
        ModuleSlotType.RIG -> listOf(resourceUseText(fitting.calibration) { used, total -> "$used/$total calibration" })
        else -> emptyList()
    }
    // Each usage is a text and a validity flag; withValidUsageStyle uses this color when the usage
    // is not valid.
    val errorColor = IxlavikTheme.colors.base().errorContent
    withStyle(IxlavikTheme.textStyles.fitEditorSectionTitleExtraInfo) {
        for ((text, isValid) in usages) {
            // Two spaces separate each usage from the title or from the previous usage.
            append("  ")
            append(withValidUsageStyle(text, isValid, errorColor))
        }
    }
}

/**
 * The rack's section: its title, then a row for each slot group, followed by a row for the charge of a module that
 * loads charges. Returns the number of rows.
 */
@Composable
fun GridScope.ModuleSection(
    firstRowIndex: Int,
    isFirst: Boolean,
    fit: Fit,
    slotType: ModuleSlotType,
    moduleSlotGroupsState: ModuleSlotGroupsState,
): Int {
    // The ordinal is the key ModuleSlotGroupsState uses, and its get rebuilds the groups against
    // the rack's current slot count.
    val rackIndex = slotType.ordinal
    val groups = moduleSlotGroupsState[rackIndex]
    // A ship with no slots in this rack gets neither a title nor rows, and the section uses zero
    // rows.
    if (groups.isEmpty()) return 0

    var rowIndex = firstRowIndex
    SectionTitleRow(rowIndex++, isFirst, rackSectionTitle(fit, slotType))

    val undoRedoQueue = LocalFitEditorUndoRedoQueue.current
    val selectionModel = LocalSlotSelectionModel.current
    // Remembered per fit, groups state, selection model and slot type, so every row of the rack
    // shares one instance across recompositions.
    val rackSlotGroupActions = remember(fit, moduleSlotGroupsState, selectionModel, slotType) {
        RememberedRackSlotGroupActions(moduleSlotGroupsState, rackIndex, selectionModel, fit, slotType)
    }
    for (slotGroup in groups) {
        val module = slotGroup.repModule
        // Only a fitted module with charge groups gets a charge row; an empty slot never has one.
        val hasChargeRow = module?.type?.chargeGroups?.isNotEmpty() == true
        // Captured before the loop advances rowIndex, so the inRow lambdas keep this group's own
        // row.
        val moduleRowIndex = rowIndex
        // Keyed by the first slot index, so remembered actions follow the group's position and not
        // its place in the list. Grouping slots 1, 2 and 3 keeps the state of slot 1.
        key(slotGroup.slotIndices.first()) {
            val actions = rememberModuleSlotActions(fit, slotGroup, undoRedoQueue, rackSlotGroupActions)
            // The module row and its charge row share this key; the charge row's copy differs only
            // in isChargeRow.
            val rowKey = ModuleRowKey(slotType, slotGroup.slotIndices.first())
            inRow(moduleRowIndex) {
                CompositionLocalProvider(LocalSlotRowKey provides rowKey) {
                    ModuleSlotRow(slotGroup, groups, actions, rackSlotGroupActions, undoRedoQueue)
                }
            }
            // The repeated null check lets module be smart-cast to non-null for ChargeSlotRow.
            if (hasChargeRow && (module != null)) {
                inRow(moduleRowIndex + 1) {
                    CompositionLocalProvider(LocalSlotRowKey provides rowKey.copy(isChargeRow = true)) {
                        // All of the group's modules are passed in, so the charge effect covers
                        // the whole group.
                        ChargeSlotRow(module, slotGroup.modules, actions)
                    }
                }
            }
        }
        // Worked example: one launcher group with charges plus two other groups gives 1 title row
        // + 2 + 1 + 1 = 5 rows.
        rowIndex += if (hasChargeRow) 2 else 1
    }
    return rowIndex - firstRowIndex
}

/**
 * The text of a module row: the module's name, after the number of modules of a group.
 */
private fun moduleSlotText(moduleType: ModuleType, slotGroup: ModuleSlotGroup) =
    if (slotGroup is MultiModuleSlot) "${slotGroup.slotCount}$AmountSeparator${moduleType.name}" else moduleType.name

/**
 * The row of a slot group, showing its module's state, name, fitting needs and range.
 */
@Composable
private fun GridScope.ModuleSlotRow(
    slotGroup: ModuleSlotGroup,
    groups: List<ModuleSlotGroup>,
    actions: ModuleSlotActions,
    rackSlotGroupActions: RackSlotGroupActions,
    undoRedoQueue: FitEditorUndoRedoQueue,
) {
    val fit = slotGroup.fit
    val slotType = slotGroup.slotType
    val module = slotGroup.repModule
    val standardDialogs = LocalStandardDialogs.current
    // Only a fitted module has a carousel, so an empty slot gets neither a carousel nor its
    // shortcuts.
    val carousel = module?.let { rememberModuleCarousel(it.type) }
    // While this is non-null, the mutation dialog for that type is shown below the row.
    var moduleTypeBeingMutated by remember { mutableStateOf<ModuleType?>(null) }

    // Fits the type, replacing the group's module; or, if it can't be fitted, says why
    fun fitModule(moduleType: ModuleType, preserveState: Boolean, triggerCarouselAnimation: Boolean) {
        // Fitness is checked against the group's first slot; on a failure the error dialog shows
        // the reason and nothing is fitted.
        val reason = cannotFitReason(fit, slotType, moduleType, slotGroup.slotIndices.first())
        if (reason == null) actions.fitModule(moduleType, preserveState, triggerCarouselAnimation)
        else standardDialogs.showErrorDialog(reason)
    }

    // Accepts both plain and dynamic module text from the clipboard; a pasted module does not keep
    // the old module's state.
    val pasteAction = SlotContextAction.rememberPastePossiblyDynamicItem(
        EveData::moduleFromClipboardText,
        EveData::dynamicModuleFromClipboardText,
    ) { fitModule(it, preserveState = false, triggerCarouselAnimation = false) }
    val clipboard = LocalClipboardManager.current
    // The count includes this row, so grouping needs more than one matching single slot; three
    // single slots of one type give a count of 3.
    val canGroup = (slotGroup is SingleModuleSlot) && (module != null) &&
        groups.count { (it is SingleModuleSlot) && (it.repModule?.type == module.type) } > 1
    // An empty slot offers only paste.
    val contextActions = if (module == null) listOf(pasteAction) else listOfNotNull(
        SlotContextAction.cutToClipboard(clipboard, actions.clear, slotGroup::clipboardText),
        SlotContextAction.copyToClipboard(clipboard, slotGroup::clipboardText),
        pasteAction,
        SlotContextAction.clear(actions.clear),
        SlotContextAction.addOneItem(actions.addOne),
        SlotContextAction.removeOneItem(actions.removeOne, showInContextMenu = slotGroup is MultiModuleSlot),
        SlotContextAction.togglePrimaryState(actions.togglePrimary),
        SlotContextAction.toggleOnlineState(actions.toggleOnline),
        SlotContextAction.toggleOverloadState(actions.toggleOverload),
        if (!canGroup) null else SlotContextAction("Group Identical Modules") {
            // A null action from groupSameModulesAction queues nothing.
            groupSameModulesAction(fit, slotGroup as SingleModuleSlot, groups, rackSlotGroupActions)
                ?.let { undoRedoQueue.performAndAppend(it) }
        },
        if (slotGroup !is MultiModuleSlot) null else SlotContextAction("Ungroup Modules") {
            undoRedoQueue.performAndAppend(rackSlotGroupActions.disbandGroupAction(slotGroup))
        },
        SlotContextAction.addToCargo(undoRedoQueue, fit, module.type, slotGroup.slotIndices.size),
        SlotContextAction.mutate(module.type) { moduleTypeBeingMutated = module.type },
        SlotContextAction.editMutation(module.type) { moduleTypeBeingMutated = module.type },
        SlotContextAction.revertToBase(module.type) {
            // Fits the mutation's base type in place and keeps the module state.
            fitModule(module.type.mutation!!.baseType as ModuleType, preserveState = true, triggerCarouselAnimation = false)
        },
    )
    // Cycling through the carousel keeps the module state and plays the carousel animation.
    val keyShortcuts = if (module == null || carousel == null) Modifier else Modifier.carouselShortcuts(carousel, module.type) {
        fitModule(it, preserveState = true, triggerCarouselAnimation = true)
    }
    // An empty slot always counts as valid; a fitted module is checked at the group's first slot.
    SlotRow(
        keyShortcuts = keyShortcuts,
        contextActions = contextActions,
        isValid = module?.let { cannotFitReason(fit, it.type, slotGroup.slotIndices.first()) } == null,
        editedRowContent = { onEditingCompleted ->
            EditedRowContent {
                // onEditingCompleted closes the editor before fitting, and the choice keeps the
                // module state.
                ModuleSelector(
                    fit = fit,
                    slotType = slotType,
                    carousel = carousel,
                    onModuleSelected = {
                        onEditingCompleted()
                        fitModule(it, preserveState = true, triggerCarouselAnimation = false)
                    },
                    onEditingCancelled = onEditingCompleted,
                )
            }
        },
        fitModuleContent = {
            if ((module == null) || (carousel == null)) {
                // The placeholder is shown at 40% opacity to mark the slot as empty.
                cell(GridCols.NAME) {
                    Text(
                        text = "Empty ${slotTypeName(slotType)} slot",
                        modifier = Modifier.align(Alignment.CenterStart),
                        color = LocalContentColor.current.copy(alpha = 0.4f),
                    )
                }
            } else {
                FittedModuleContent(module, slotGroup, carousel, actions)
            }
        }
    )
    moduleTypeBeingMutated?.let {
        ModuleMutationDialog(slotGroup, it, actions, undoRedoQueue) { moduleTypeBeingMutated = null }
    }
}

/**
 * Fills the cells of a row whose module is fitted: state icon, name, power, CPU, range and effect.
 */
@Composable
private fun GridScope.GridRowScope.FittedModuleContent(
    module: Module,
    slotGroup: ModuleSlotGroup,
    carousel: Carousel<ModuleType>,
    actions: ModuleSlotActions,
) {
    // Power and CPU are per module times the group size; three modules needing 10 MW each show 30
    // MW.
    val moduleCount = slotGroup.slotIndices.size
    cell(GridCols.STATE_ICON) {
        ModuleStateIcon(module.state, actions, Modifier.align(Alignment.Center))
    }
    cell(GridCols.NAME) {
        // The tooltip shows why the module cannot fit at the group's first slot, if there is such
        // a reason.
        TextTooltip(cannotFitReason(module.fit, module.type, slotGroup.slotIndices.first()), modifier = Modifier.align(Alignment.CenterStart)) {
            // The carousel animates the name when the type changes; moduleSlotText adds the count
            // in front for a group.
            CarouselSlotContent(carousel, module.type, { it }, Modifier.fillMaxWidth()) {
                Text(moduleSlotText(it, slotGroup), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
    cell(GridCols.POWER) {
        Text((module.powerNeed.value * moduleCount).asPower(), Modifier.align(Alignment.CenterStart), maxLines = 1)
    }
    cell(GridCols.CPU) {
        Text((module.cpuNeed.value * moduleCount).asCpu(), Modifier.align(Alignment.CenterStart), maxLines = 1)
    }
    cell(GridCols.RANGE) {
        // The range comes from the representative module only.
        CellContentWithTooltip(displayedModuleRange(module))
    }
    cell(GridCols.EFFECT) {
        // The effect is computed over all modules of the group.
        CellContentWithTooltip(displayedModuleEffect(slotGroup.modules))
    }
}

/**
 * The module's optimal range, and its falloff if it has any.
 */
private fun displayedModuleRange(module: Module): TextAndTooltip? = displayedRange(module.optimalRange?.value, module.falloff?.value)

/**
 * The optimal range, and the falloff if there is any; null without an optimal range.
 */
fun displayedRange(optimalRange: Double?, falloffRange: Double?): TextAndTooltip? {
    val optimal = optimalRange ?: return null
    // A falloff of zero or less counts as none: an optimal of 10000 with falloff 0 shows the
    // optimal range alone.
    val falloff = falloffRange?.takeIf { it > 0 }
    return if (falloff == null) TextAndTooltip(optimal.asDistance()) { Text("Optimal range") }
    else TextAndTooltip("${optimal.asDistance()} + ${falloff.asDistance()}") { Text("Optimal range + falloff") }
}

/**
 * The module's state; a click activates or deactivates it, a click with Shift overloads it or stops overloading it,
 * and one with Ctrl (or ⌘) puts it offline or online.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun ModuleStateIcon(state: Module.State, actions: ModuleSlotActions, modifier: Modifier) {
    Icons.ModuleState(
        state,
        modifier.onPointerEvent(PointerEventType.Press) { event ->
            val keyboardModifiers = event.keyboardModifiers
            // Shift is checked first, so Shift together with Ctrl still toggles overload.
            when {
                keyboardModifiers.isShiftPressed -> actions.toggleOverload()
                keyboardModifiers.isCtrlPressed || keyboardModifiers.isMetaPressed -> actions.toggleOnline()
                else -> actions.togglePrimary()
            }
            // Marks the press as consumed, so other pointer handlers of the row see it has been
            // handled.
            event.changes.forEach { it.consume() }
        }
    )
}

/**
 * The editor for choosing a module for the slot, drawing on suggestions for the ship and slot
 * type.
 */
@Composable
private fun GridScope.GridCellScope.ModuleSelector(
    fit: Fit,
    slotType: ModuleSlotType,
    carousel: Carousel<ModuleType>?,
    onModuleSelected: (ModuleType) -> Unit,
    onEditingCancelled: () -> Unit,
) {
    // Outside rig racks the rig size is null, so only module types with no rig size match below.
    val rigSize = if (slotType == ModuleSlotType.RIG) fit.ship.type.fitting.rigSize else null
    // The suggestions of a slot kind the data has no module for are none
    val hasModules = remember(slotType, rigSize) {
        // Remembered per slot type and rig size, so all module types are scanned once per
        // combination.
        IxlavikContext.eveData.moduleTypes.any { (it.slotType == slotType) && (it.rigSize == rigSize) }
    }
    // With no matching module types, a suggester that always returns an empty list is used.
    val autoSuggest = if (hasModules) IxlavikContext.autoSuggest.rememberForModules(fit.ship, slotType) else AutoSuggest { emptyList() }
    val autoSuggestWithVariations = remember(autoSuggest, carousel) {
        // An empty query lists the carousel's items; without a carousel, the block yields null.
        autoSuggest.onEmptyQueryReturn { carousel?.items }
    }
    ItemSelector(
        onModuleSelected,
        onEditingCancelled,
        autoSuggest = autoSuggestWithVariations,
        suggestedItemContent = { moduleType, _ -> Text(moduleType.name) },
        hint = "Module name",
    )
}

/**
 * The row of the charge loaded into a module, and into the other [modules] of its row.
 */
@Composable
private fun GridScope.ChargeSlotRow(module: Module, modules: List<Module>, actions: ModuleSlotActions) {
    // The charge shown is the one in the representative module.
    val chargeType = module.loadedCharge?.type
    val carousel = rememberChargeCarousel(module.type)
    val clipboard = LocalClipboardManager.current
    // Removing a charge sets it to null without the carousel animation.
    val removeCharge = { actions.setCharge(null, false) }
    // Cut, copy, clear and add-to-cargo are offered only when a charge is loaded; paste is always
    // offered.
    val contextActions = listOfNotNull(
        chargeType?.let { SlotContextAction.cutToClipboard(clipboard, removeCharge, it::clipboardText) },
        chargeType?.let { SlotContextAction.copyToClipboard(clipboard, it::clipboardText) },
        SlotContextAction.pasteFromClipboard(clipboard, EveData::chargeFromClipboardText) { actions.setCharge(it, false) },
        chargeType?.let { SlotContextAction.clear(removeCharge) },
        chargeType?.let { SlotContextAction.addToCargo(LocalFitEditorUndoRedoQueue.current, module.fit, it) },
    )
    // With no charge loaded, the carousel starts at its first charge, or its last going back
    @Suppress("UNCHECKED_CAST")
    val keyShortcuts = if (carousel.items.isEmpty()) Modifier else
        Modifier.carouselShortcuts(carousel as Carousel<ChargeType?>, chargeType) { actions.setCharge(it, true) }
    // The indent sets the charge name off from the module name above it.
    val indent = Modifier.padding(start = IxlavikTheme.spacing.larger)
    SlotRow(
        keyShortcuts = keyShortcuts,
        contextActions = contextActions,
        editedRowContent = { onEditingCompleted ->
            EditedRowContent {
                // Suggests the charges this module type can load; an empty query lists the
                // carousel's charges.
                val autoSuggest = IxlavikContext.autoSuggest.rememberForChargeTypes(module.type)
                ItemSelector(
                    onItemSelected = {
                        onEditingCompleted()
                        actions.setCharge(it, false)
                    },
                    onEditingCancelled = onEditingCompleted,
                    autoSuggest = remember(autoSuggest, carousel) { autoSuggest.onEmptyQueryReturn { carousel.items } },
                    suggestedItemContent = { charge, _ -> Text(charge.name) },
                    hint = "Charge name",
                )
            }
        },
        fitModuleContent = {
            cell(GridCols.NAME) {
                if (chargeType == null) {
                    // Shown at 40% opacity, like an empty module slot.
                    Text("No charge", indent.align(Alignment.CenterStart), color = LocalContentColor.current.copy(alpha = 0.4f))
                } else {
                    CarouselSlotContent(carousel, chargeType, { it }, indent.align(Alignment.CenterStart).fillMaxWidth()) {
                        Text(it.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            cell(GridCols.EFFECT) {
                // The charge effect is computed over every module in the group.
                CellContentWithTooltip(displayedChargeEffect(modules))
            }
        },
    )
}
