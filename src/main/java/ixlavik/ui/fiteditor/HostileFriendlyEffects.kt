package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.input.onMousePress
import compose.widgets.GridScope
import compose.widgets.inRow
import eve.data.DroneType
import eve.data.ModuleOrDroneType
import eve.data.ModuleType
import ixlavik.FitHandle
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine.ModificationScope
import ixlavik.fitting.Module
import ixlavik.fitting.RemoteEffect
import ixlavik.ui.Icons
import ixlavik.ui.fiteditor.effectcolumn.displayedModuleEffect
import ixlavik.ui.fiteditor.effectcolumn.displayedRemoteDroneEffect
import ixlavik.ui.fiteditor.effectcolumn.displayedRemoteFitEffect
import ixlavik.ui.widgets.LocalStandardDialogs
import ixlavik.utils.AutoSuggest
import ixlavik.utils.autoSuggest

/**
 * What the user picks as an effect on a fit: another of the user's fits, or a module or drone type.
 */
sealed class RemoteEffectSelection(val name: String) {

    /**
     * The name is read from the handle once, when the selection is built, and is used both as
     * suggestion text and as what is shown in the list.
     */
    class OfFit(val fitHandle: FitHandle) : RemoteEffectSelection(fitHandle.name)

    /**
     * Modules and drones share this one case. Callers tell them apart by the type of itemType.
     */
    class OfItemType(val itemType: ModuleOrDroneType) : RemoteEffectSelection(itemType.name)

}


/**
 * A drone group affecting a fit, on its auxiliary fit.
 */
class RemoteDroneEffectInfo(val droneType: DroneType, val size: Int, val isActive: Boolean)


/**
 * The content of a row of effects on a fit while it is edited: the field to choose the effect in.
 */
interface EditedRemoteEffectRow<T> {

    @Composable
    fun content(scope: GridScope.GridRowScope, onRemoteEffectSelected: (T) -> Unit, onEditingCancelled: () -> Unit)

}


/**
 * The field to choose an effect on a fit in: one of the user's fits, or one of [modulesAndDrones], if given.
 */
@Composable
internal fun GridScope.GridCellScope.RemoteEffectSelector(
    onRemoteEffectSelected: (RemoteEffectSelection) -> Unit,
    onEditingCancelled: () -> Unit,
    modulesAndDrones: AutoSuggest<ModuleOrDroneType>?,
) {
    // Fits come first, then modules and drones. Deleted fits are left out, and the fits are sorted
    // by name. A null result from either source counts as no suggestions.
    ItemSelector(
        onRemoteEffectSelected,
        onEditingCancelled,
        autoSuggest = { query ->
            val fits = IxlavikContext.fits.handles.filterNot { it.isDeleted }
            autoSuggest(fits, nameGetter = FitHandle::name, comparator = compareBy(FitHandle::name))(query).orEmpty()
                .map(RemoteEffectSelection::OfFit) +
                modulesAndDrones?.invoke(query).orEmpty().map(RemoteEffectSelection::OfItemType)
        },
        suggestedItemContent = { selection, _ -> Text(selection.name) },
        hint = if (modulesAndDrones == null) "Fit name" else "Fit, module or drone name",
        suggestionText = RemoteEffectSelection::name,
    )
}

/**
 * The row of a command effect while it is edited: only fits give command effects.
 */
private object EditedCommandEffectRow : EditedRemoteEffectRow<RemoteEffectSelection> {
    /**
     * Passing null for modulesAndDrones limits the choices to fits, and the hint reads "Fit name".
     */
    @Composable
    override fun content(
        scope: GridScope.GridRowScope,
        onRemoteEffectSelected: (RemoteEffectSelection) -> Unit,
        onEditingCancelled: () -> Unit,
    ) = scope.EditedRowContent { RemoteEffectSelector(onRemoteEffectSelected, onEditingCancelled, modulesAndDrones = null) }
}


/**
 * The kinds of effects on a fit from outside it, each with its section of the editor: those of the command bursts of
 * other fits, and the hostile and friendly ones of other fits and of modules and drones.
 */
internal enum class RemoteEffectKind(val editedRow: EditedRemoteEffectRow<RemoteEffectSelection>) {
    COMMAND(EditedCommandEffectRow),
    HOSTILE(EditedHostileEffectRow),
    FRIENDLY(EditedFriendlyEffectRow);

    /**
     * The values are "command", "hostile" and "friendly". They appear in section titles, the
     * add-row text and drone row test tags.
     */
    val displayName = name.lowercase()

    fun effectsOn(fit: Fit): List<RemoteEffect> = when (this) {
        COMMAND -> fit.commandEffects
        HOSTILE -> fit.hostileEffects
        FRIENDLY -> fit.friendlyEffects
    }

    /**
     * index is the position in this kind's list of effects, so an addition can be put back where a
     * removal took one out.
     */
    fun ModificationScope.add(fit: Fit, source: Fit, index: Int) = when (this@RemoteEffectKind) {
        COMMAND -> fit.addCommandEffect(source, index)
        HOSTILE -> fit.addHostileEffect(source, index)
        FRIENDLY -> fit.addFriendlyEffect(source, index)
    }

    fun ModificationScope.remove(fit: Fit, effect: RemoteEffect) = when (this@RemoteEffectKind) {
        COMMAND -> fit.removeCommandEffect(effect)
        HOSTILE -> fit.removeHostileEffect(effect)
        FRIENDLY -> fit.removeFriendlyEffect(effect)
    }

    /**
     * Whether a module or drone of the type is shown in the section: offensive ones are hostile, others friendly.
     */
    fun shows(itemType: ModuleOrDroneType) = (this != COMMAND) && ((this == HOSTILE) == IxlavikContext.eveData.isOffensive(itemType))
}


/**
 * Replaces the effect of the fit [removed], at [index] of the fit's effects of [kind], with one of [added]; either may
 * be null.
 */
private class RemoteFitEffectReplacement(
    fit: Fit,
    private val kind: RemoteEffectKind,
    private val index: Int,
    private val removed: Fit?,
    private val added: Fit?,
) : FitEditingAction(fit) {

    /**
     * Reverting calls the same replace with old and new swapped, so undo takes out the added fit
     * and puts the removed one back.
     */
    override fun ModificationScope.performEdit() = replace(removed, added)

    override fun ModificationScope.revertEdit() = replace(added, removed)

    private fun ModificationScope.replace(old: Fit?, new: Fit?) = with(kind) {
        // The effect is removed by position, not by matching removed. Whatever sits at index must
        // still be the effect being replaced.
        if (old != null) remove(fit, effectsOn(fit)[index])
        // Adding at index puts the new fit where the old one was. This is what lets a revert find
        // it at the same index.
        if (new != null) add(fit, new, index)
    }
}

/**
 * Replaces the module at [index] of the modules affecting the fit, of the type and state of [removed], with one of
 * [added], in its state if given; either may be null.
 */
private class ModuleEffectReplacement(
    fit: Fit,
    private val index: Int,
    private val removed: Pair<ModuleType, Module.State>?,
    private val added: Pair<ModuleType, Module.State?>?,
) : FitEditingAction(fit) {

    override fun ModificationScope.performEdit() = replace(removed, added)

    override fun ModificationScope.revertEdit() = replace(added, removed)

    /**
     * Only the presence of old matters here. Its type and state are not used, because removal goes
     * by index.
     */
    private fun ModificationScope.replace(old: Pair<ModuleType, Module.State?>?, new: Pair<ModuleType, Module.State?>?) {
        // A non-null old means a module was recorded at this index, so the auxiliary fit is
        // expected to exist.
        if (old != null) fit.removeModuleEffect(fit.auxiliaryFit!!.modules.all[index])
        // A state is applied only when one is given. A null state, or a null module from
        // addModuleEffect, leaves whatever state the new module got.
        if (new != null) fit.addModuleEffect(new.first, index)?.let { module -> new.second?.let { module.setState(it) } }
    }
}


/**
 * A row of a section of effects; editing it replaces its effect with the one chosen, by [onRemoteEffectSelected].
 */
@Composable
private fun GridScope.RemoteEffectRow(
    kind: RemoteEffectKind,
    onRemoteEffectSelected: (RemoteEffectSelection) -> Unit,
    contextActions: List<SlotContextAction>,
    content: @Composable GridScope.GridRowScope.() -> Unit,
) = SlotRow(
    contextActions = contextActions,
    editedRowContent = { onEditingCompleted ->
        kind.editedRow.content(this, { onEditingCompleted(); onRemoteEffectSelected(it) }, onEditingCompleted)
    },
    fitModuleContent = content,
)

/**
 * The section of the effects of [kind] on the fit: a row for each fit, then each module, giving them, and one to add
 * another. Returns the number of rows.
 */
@Composable
internal fun GridScope.RemoteEffectsSection(firstRowIndex: Int, isFirst: Boolean, fit: Fit, kind: RemoteEffectKind): Int {
    val undoRedoQueue = LocalFitEditorUndoRedoQueue.current
    val standardDialogs = LocalStandardDialogs.current
    val effects = kind.effectsOn(fit)
    val auxiliaryModules = fit.auxiliaryFit?.modules?.all.orEmpty()

    // Adds the chosen effect, a fit's at [fitIndex] if given, after the [removal] of the effect it replaces, if any
    fun addRemoteEffect(selection: RemoteEffectSelection, removal: FitEditingAction?, fitIndex: Int? = null) {
        // The check compares fit handles, so picking the edited fit itself shows an error and
        // records nothing.
        if ((selection is RemoteEffectSelection.OfFit) && (IxlavikContext.fits.handleByEngineFit[fit] == selection.fitHandle)) {
            standardDialogs.showErrorDialog("A fit can't affect itself")
            return
        }
        // The removal and the addition form one composite step, so a single undo restores the
        // replaced effect.
        undoRedoQueue.performAndAppendComposite {
            removal?.let { performAndAddStep(it) }
            // A fit chosen on a fit's row takes that row's index. Any other addition, including a
            // module or drone chosen on a fit's row, goes at the end of its list.
            val addition = when (selection) {
                is RemoteEffectSelection.OfFit -> RemoteFitEffectReplacement(fit, kind, fitIndex ?: kind.effectsOn(fit).size, null,
                    IxlavikContext.fits.engineFitOf(selection.fitHandle))
                is RemoteEffectSelection.OfItemType -> when (val itemType = selection.itemType) {
                    is DroneType -> DroneEffectReplacement(fit, fit.auxiliaryFit?.drones?.fitted.orEmpty().size, null,
                        RemoteDroneEffectInfo(itemType, 1, true))
                    else -> ModuleEffectReplacement(fit, fit.auxiliaryFit?.modules?.all.orEmpty().size, null, (itemType as ModuleType) to null)
                }
            }
            performAndAddStep(addition)
        }
    }

    var rowIndex = firstRowIndex
    // This gives a title such as "Hostile Effects". It takes one row.
    SectionTitleRow(rowIndex++, isFirst, "${kind.displayName.replaceFirstChar(Char::uppercase)} Effects")
    effects.forEachIndexed { index, effect ->
        val removal = RemoteFitEffectReplacement(fit, kind, index, effect.source, null)
        inRow(rowIndex++) {
            RemoteEffectRow(
                kind,
                onRemoteEffectSelected = { addRemoteEffect(it, removal, index) },
                contextActions = listOf(SlotContextAction.clear { undoRedoQueue.performAndAppend(removal) }),
            ) {
                cell(GridCols.NAME) {
                    // If the source fit has no handle, the name cell is empty.
                    Text(IxlavikContext.fits.handleByEngineFit[effect.source]?.name.orEmpty(), Modifier.align(Alignment.CenterStart))
                }
                cell(GridCols.EFFECT) { CellContentWithTooltip(displayedRemoteFitEffect(effect.source, fit)) }
            }
        }
    }
    // The index counts every auxiliary module, including those of the other kind that are skipped
    // here. ModuleEffectReplacement addresses the module by that index.
    auxiliaryModules.forEachIndexed { index, module ->
        if (!kind.shows(module.type)) return@forEachIndexed
        val removal = ModuleEffectReplacement(fit, index, module.type to module.state, null)
        // Any state at or above ACTIVE toggles to ONLINE, and any lower state toggles to ACTIVE.
        // For example, ONLINE becomes ACTIVE and ACTIVE becomes ONLINE.
        val newState = if (module.state >= Module.State.ACTIVE) Module.State.ONLINE else Module.State.ACTIVE
        // The toggle is a replacement at the same index, with the old type and state recorded, so
        // undo restores the previous state.
        val toggleState = { undoRedoQueue.performAndAppend(ModuleEffectReplacement(fit, index, module.type to module.state, module.type to newState)) }
        inRow(rowIndex++) {
            RemoteEffectRow(
                kind,
                onRemoteEffectSelected = { addRemoteEffect(it, removal) },
                contextActions = listOf(
                    SlotContextAction.clear { undoRedoQueue.performAndAppend(removal) },
                    SlotContextAction.togglePrimaryState(toggleState),
                ),
            ) {
                cell(GridCols.STATE_ICON) {
                    // Pressing the icon runs the same toggle as the context action.
                    Icons.ModuleState(module.state, Modifier.align(Alignment.Center).onMousePress(consumeEvent = true, onPress = toggleState))
                }
                cell(GridCols.NAME) { Text(module.type.name, Modifier.align(Alignment.CenterStart)) }
                cell(GridCols.EFFECT) { CellContentWithTooltip(displayedModuleEffect(listOf(module))) }
            }
        }
    }
    // As with modules, the index is into the full list of fitted drone groups, and skipped groups
    // still count.
    fit.auxiliaryFit?.drones?.fitted.orEmpty().forEachIndexed { index, droneGroup ->
        if (!kind.shows(droneGroup.type)) return@forEachIndexed
        val removed = RemoteDroneEffectInfo(droneGroup.type, droneGroup.size, droneGroup.active)
        fun replacement(type: DroneType, size: Int, isActive: Boolean) =
            DroneEffectReplacement(fit, index, removed, RemoteDroneEffectInfo(type, size, isActive))
        inRow(rowIndex++) {
            // When the active state is not preserved, the new group is always active.
            // replaceDroneTypeAction returns the replacement without performing it.
            DroneSlotRow(
                testTag = "${kind.displayName}-drones-row-$index",
                droneGroup = droneGroup,
                isValid = true,
                actions = DroneSlotActions(
                    { type, amount, preserveActiveState, _ ->
                        undoRedoQueue.performAndAppend(replacement(type, amount, !preserveActiveState || droneGroup.active))
                    },
                    replaceDroneTypeAction = { type -> replacement(type, droneGroup.size, droneGroup.active) },
                    toggleActive = { undoRedoQueue.performAndAppend(replacement(droneGroup.type, droneGroup.size, !droneGroup.active)) },
                    clear = { undoRedoQueue.performAndAppend(DroneEffectReplacement(fit, index, removed, null)) },
                    addAmount = { undoRedoQueue.performAndAppend(replacement(droneGroup.type, droneGroup.size + it, droneGroup.active)) },
                ),
                slotContentProvider = RemoteDroneSlotContent(fit),
            )
        }
    }
    inRow(rowIndex++) {
        RemoteEffectRow(kind, onRemoteEffectSelected = { addRemoteEffect(it, null) }, contextActions = emptyList()) {
            cell(GridCols.NAME) {
                // The add row is drawn at 40% alpha, which sets it apart from real effects.
                Text("Add a ${kind.displayName} effect", Modifier.align(Alignment.CenterStart), color = LocalContentColor.current.copy(alpha = 0.4f))
            }
        }
    }
    // The count includes the title and add rows. For example, two fits, one shown module and no
    // drones give 1 + 2 + 1 + 1 = 5.
    return rowIndex - firstRowIndex
}

/**
 * Shows the cells of the row of a drone group affecting [targetFit]: its state, name, range and effect on the fit.
 */
private fun RemoteDroneSlotContent(targetFit: Fit) = DroneSlotContentProvider { droneGroup, _, toggleActive ->
    cell(GridCols.STATE_ICON) { DroneStateIcon(droneGroup, Modifier.fillMaxSize(), toggleActive) }
    // The name spans every column from NAME up to RANGE.
    cell(GridCols.NAME, colSpan = GridCols.RANGE - GridCols.NAME) {
        Text(droneGroupDisplayText(droneGroup.size, droneGroup.type), Modifier.align(Alignment.CenterStart))
    }
    cell(GridCols.RANGE) { CellContentWithTooltip(displayedDroneRange(droneGroup)) }
    cell(GridCols.EFFECT) { CellContentWithTooltip(displayedRemoteDroneEffect(droneGroup, targetFit)) }
}
