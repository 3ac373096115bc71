package ixlavik.ui.fiteditor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.RadioButton
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import eve.data.Attribute
import eve.data.AttributeMutation
import eve.data.DroneType
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ModuleType
import eve.data.Mutaplasmid
import eve.data.asDistance
import eve.data.asSpeed
import eve.data.asTimeSec
import eve.data.toDecimalWithSignificantDigitsAtMost
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.widgets.InnerDialog
import kotlinx.coroutines.runBlocking

/**
 * What the mutation dialog of a kind of item says.
 */
class MutationDialogConfig(val title: String)

/**
 * The values of the mutated type's mutated attributes, as last set; null if the type is not mutated.
 */
fun EveItemType.mutatedAttributesAndValues(): List<Pair<Attribute<*>, Double>>? =
    mutation?.mutatedAttributesAndValues()?.map { (attribute, value) ->
        attribute to (IxlavikContext.fits.engine.mutatedValues[this to attribute] ?: value)
    }

/**
 * An unmutated item is mutated at first with the first mutaplasmid that can mutate it.
 */
private val InitiallyMutatedWith: EveData.(EveItemType) -> Mutaplasmid? =
    { it.mutation?.mutaplasmid ?: mutaplasmidsMutating(it).firstOrNull() }

/**
 * Fits [itemType], mutated by [mutaplasmid] with its base values if not null, and makes it the [mutatedType] if it
 * is mutated.
 */
@Suppress("UNCHECKED_CAST")
internal fun <Item : EveItemType> fitType(
    itemType: EveItemType,
    replaceItemInFit: (Item) -> Unit,
    mutatedType: MutableState<EveItemType?>,
    mutaplasmid: Mutaplasmid?,
) {
    // The base values are the item type's own values for each attribute the mutaplasmid mutates,
    // so an unrolled mutation starts exactly at the unmutated stats.
    val eveData = IxlavikContext.eveData
    val fittedType = if (mutaplasmid == null) itemType else {
        val baseValues = mutaplasmid.attributeMutations.associate { attributeMutation ->
            val attribute = eveData.attributes[attributeMutation.attributeId]
            // An attribute the item type lacks takes the attribute's default value, as it does
            // everywhere else in this file.
            attribute to (itemType.attributeValues[attribute] ?: attribute.defaultValue)
        }
        val name = eveData.defaultMutatedName(itemType, mutaplasmid)
        // Any type that is not a module is cast to a drone type, so only modules and drones may be
        // passed with a mutaplasmid.
        when (itemType) {
            is ModuleType -> itemType.mutated(eveData, mutaplasmid, name, baseValues)
            else -> (itemType as DroneType).mutated(eveData, mutaplasmid, name, baseValues)
        }
    }
    // Set before the fit is changed; a null mutaplasmid fits the plain type and clears the mutated
    // type, which hides the sliders.
    mutatedType.value = fittedType.takeIf { it.mutation != null }
    replaceItemInFit(fittedType as Item)
}

/**
 * The dialog that mutates [itemType], fitted as [baseType] gives its base type: a choice of the mutaplasmids that
 * mutate the base type ("None" fits the base type) and a slider for each attribute the chosen one mutates, within
 * its range. The changes are made as they are chosen, with [replaceItemInFit] and [setMutatedAttributeValues]; the
 * reset fits [itemType] again, with its values.
 */
@Composable
fun <Item : EveItemType> MutationEditor(
    itemType: EveItemType,
    baseType: Item.() -> EveItemType,
    config: MutationDialogConfig,
    initiallyMutatedWith: EveData.(EveItemType) -> Mutaplasmid?,
    replaceItemInFit: (Item) -> Unit,
    setMutatedAttributeValues: (Array<Pair<Attribute<*>, Double>>?) -> Unit,
    onCloseRequest: () -> Unit,
) {
    val eveData = IxlavikContext.eveData
    @Suppress("UNCHECKED_CAST")
    val base = remember(itemType) { (itemType as Item).baseType() }
    val mutatedType = remember(itemType) { mutableStateOf(itemType.takeIf { it.mutation != null }) }
    // Bumped after every change made outside the sliders; it is a key of the slider rows, which
    // then rebuild and reread their values.
    val mutationChangeKey = remember(itemType) { mutableIntStateOf(0) }
    // Only an unmutated item is mutated on opening; an item that is already mutated keeps its
    // mutaplasmid and values.
    LaunchedEffect(itemType) {
        val mutaplasmid = eveData.initiallyMutatedWith(itemType)
        if ((itemType.mutation == null) && (mutaplasmid != null)) fitType(base, replaceItemInFit, mutatedType, mutaplasmid)
    }
    InnerDialog(config.title, confirmText = "Close", dismissText = null, onConfirm = { }, onDismiss = onCloseRequest) {
        Column(Modifier.width(520.dp), verticalArrangement = Arrangement.spacedBy(IxlavikTheme.spacing.small)) {
            val mutated = mutatedType.value
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The null entry first is the "None" choice; choosing it fits the base type
                // unmutated.
                for (mutaplasmid in listOf(null) + eveData.mutaplasmidsMutating(base)) {
                    // An unmutated type has a null mutaplasmid here, so "None" is the selected
                    // button.
                    RadioButton(mutated?.mutation?.mutaplasmid == mutaplasmid, onClick = {
                        fitType(base, replaceItemInFit, mutatedType, mutaplasmid)
                        mutationChangeKey.intValue += 1
                    })
                    Text(MutaplasmidShortName(mutaplasmid))
                }
            }
            // Each row remembers its slider value without keys; keying on the type and the counter
            // recreates the rows so they show values set by the buttons or a new mutaplasmid.
            if (mutated != null) key(mutated, mutationChangeKey.intValue) {
                for (attributeMutation in mutated.mutation!!.mutaplasmid.attributeMutations.sortedWith(AttributeMutationComparator())) {
                    val setValue = AttributeValueSetter(setMutatedAttributeValues, eveData, attributeMutation)
                    MutatedAttributeRow(mutated, base, attributeMutation, setValue)
                }
            }
            // Sets each mutated attribute to the value [pick] gives, from its range of values and its base value
            fun setValues(pick: (Attribute<*>, ClosedFloatingPointRange<Double>, Double, Boolean) -> Double) {
                // Does nothing without a mutation; the buttons that call this are disabled then
                // anyway.
                val mutation = mutated?.mutation ?: return
                setMutatedAttributeValues(mutation.mutaplasmid.attributeMutations.map { attributeMutation ->
                    val attribute = eveData.attributes[attributeMutation.attributeId]
                    // Ranges come from the base type's values, not the mutated ones, matching the
                    // slider rows.
                    val baseValue = base.attributeValues[attribute] ?: attribute.defaultValue
                    attribute to pick(attribute, valueRange(baseValue, attributeMutation), baseValue, attributeMutation.highIsGood)
                }.toTypedArray())
                // Without this bump the sliders would keep showing the values they had before.
                mutationChangeKey.intValue += 1
            }
            Row {
                TextButton({ setValues(BaseValueCoercer) }, enabled = mutated != null) { Text("Base Values") }
                TextButton({ setValues(BestValuePicker) }, enabled = mutated != null) { Text("Best Roll") }
                // Reset stays enabled even when nothing is mutated, because it refits the item the
                // dialog was opened with.
                TextButton({ fitTypeAndBumpKey(itemType, replaceItemInFit, mutatedType, setMutatedAttributeValues, mutationChangeKey) }) {
                    Text("Reset")
                }
            }
        }
    }
}

/**
 * The name, the slider and the value of a mutated attribute.
 */
@Composable
private fun MutatedAttributeRow(
    mutatedType: EveItemType,
    baseType: EveItemType,
    attributeMutation: AttributeMutation,
    setValue: (Double) -> Unit,
) {
    val attribute = IxlavikContext.eveData.attributes[attributeMutation.attributeId]
    val baseValue = baseType.attributeValues[attribute] ?: attribute.defaultValue
    val range = valueRange(baseValue, attributeMutation)
    // Read once when the row is created; later changes come only from the slider itself or from
    // the row being recreated.
    var value by remember {
        mutableStateOf(mutatedType.mutatedAttributesAndValues()?.find { it.first == attribute }?.second ?: baseValue)
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(camelCaseWords(attribute.name), Modifier.width(150.dp))
        // The slider works in Float, so every value set through it is rounded to Float precision
        // before it reaches the fit.
        Slider(
            value = value.toFloat(),
            onValueChange = {
                value = it.toDouble()
                setValue(value)
            },
            modifier = Modifier.weight(1f),
            valueRange = range.start.toFloat()..range.endInclusive.toFloat(),
        )
        Text(mutatedValueText(attribute, value), Modifier.width(90.dp).padding(start = IxlavikTheme.spacing.small))
    }
}

/**
 * The values the mutation gives the attribute of [baseValue]; the factors of a negative value reverse its ends.
 */
private fun valueRange(baseValue: Double, attributeMutation: AttributeMutation): ClosedFloatingPointRange<Double> {
    // A base of 100 with a range of 0.8..1.2 gives 80..120; a base of -100 gives -80 and -120, and
    // min/max order them as -120..-80.
    val ends = listOf(baseValue * attributeMutation.range.start, baseValue * attributeMutation.range.endInclusive)
    return ends.min()..ends.max()
}

/**
 * Distances, times and speeds show in their units; any other value shows at most 4 significant
 * digits.
 */
private fun mutatedValueText(attribute: Attribute<*>, value: Double): String = when (attribute) {
    in DistanceAttributes() -> value.asDistance()
    in TimeAttributes() -> value.asTimeSec()
    in SpeedAttributes() -> value.asSpeed()
    else -> value.toDecimalWithSignificantDigitsAtMost(4)
}

/**
 * Runs [block] on the fit of the editor's dialogs now, saving it.
 */
private fun modifyAndSaveNow(fit: Fit, block: FittingEngine.ModificationScope.() -> Unit) =
    runBlocking { IxlavikContext.fits.modifyAndSave(fit, block) }

/**
 * The mutation dialog of a drone type; a null replacement undoes the one made, and null values reapply the original
 * ones.
 */
@Composable
fun DroneMutationDialog(
    droneType: DroneType,
    replaceItemInFit: (DroneType?) -> Unit,
    setMutatedAttributeValues: (Array<Pair<Attribute<*>, Double>>?) -> Unit,
    onCloseRequest: () -> Unit,
) {
    // The trailing () invokes the composable content that is returned, so it is composed here.
    ItemMutationDialogContent<DroneType>(droneType, DroneType::baseType, MutationDialogConfig("Mutate Drone"),
        InitiallyMutatedWith, replaceItemInFit, setMutatedAttributeValues, onCloseRequest)()
}

/**
 * The mutation dialog of the module of a slot group. Its changes are made to the fit at once; on closing, one
 * undoable action covering them is appended to the undo-redo queue without being performed again.
 */
@Composable
fun ModuleMutationDialog(
    slotGroup: ModuleSlotGroup,
    moduleType: ModuleType,
    actions: ModuleSlotActions,
    undoRedoQueue: FitEditorUndoRedoQueue,
    onCloseRequest: () -> Unit,
) {
    val fit = slotGroup.fit
    // The replacement made by this dialog so far, kept so the next replacement can undo it and the
    // closing action can cover it.
    val performedAction = remember { mutableStateOf<FitEditingAction?>(null) }
    // Captured once at opening; these values are reapplied when null values arrive and when the
    // closing action is reverted.
    val originalValues = remember { moduleType.mutatedAttributesAndValues() }
    // Read anew on each call because a replacement changes the fitted module; a module must be
    // fitted in the group.
    fun fittedType() = slotGroup.repModule!!.type
    ItemMutationDialogContent<ModuleType>(
        moduleType,
        { mutation?.baseType ?: this },
        MutationDialogConfig("Mutate Module"),
        InitiallyMutatedWith,
        replaceItemInFit = { replacement ->
            modifyAndSaveNow(fit) {
                // At most one replacement is applied: the one made before is undone first
                performedAction.value?.run { revertEdit() }
                // If no replacement action results, none is recorded, and the earlier one has
                // already been reverted.
                performedAction.value = actions.replaceModuleAction(replacement)?.also { it.run { performEdit() } }
            }
        },
        setMutatedAttributeValues = { values ->
            (values?.toList() ?: originalValues)?.let {
                // When both the given and the original values are null, nothing is set.
                modifyAndSaveNow(fit) { setMutatedAttributeValues(fittedType(), *it.toTypedArray()) }
            }
        },
        onCloseRequest = {
            val replacement = performedAction.value
            val values = fittedType().mutatedAttributesAndValues()
            if ((replacement != null) || (values != originalValues)) {
                // Passing false appends without performing, since every change is already in the
                // fit.
                undoRedoQueue.append(object : FitEditingAction(fit) {
                    override fun FittingEngine.ModificationScope.performEdit() {
                        // The replacement is performed first, so the values are set on the module
                        // it fits.
                        replacement?.run { performEdit() }
                        values?.let { setMutatedAttributeValues(fittedType(), *it.toTypedArray()) }
                    }

                    override fun FittingEngine.ModificationScope.revertEdit() {
                        // Reverting the replacement first puts the original module back, and only
                        // then are the original values set on it.
                        replacement?.run { revertEdit() }
                        originalValues?.let { setMutatedAttributeValues(fittedType(), *it.toTypedArray()) }
                    }
                }, false)
            }
            onCloseRequest()
        },
    )()
}
