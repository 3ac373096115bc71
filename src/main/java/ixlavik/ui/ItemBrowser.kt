/*
 * Shows a desktop window where the user picks an item category from a dropdown, selects an item in
 * a list that responds to keys, and reads a formatted description of it beside the list.
 * ItemBrowser groups EveData's item types into categories sorted by name and keeps two pieces of
 * state: the chosen category index and a single-selection model. The selected index is mapped back
 * to an item, which itemDescription turns into styled text. Ships and skills get multi-section
 * text built with the line and section helpers, and every other type shows only its name. main
 * loads the data once, prints how long that took, then opens the window.
 */
package ixlavik.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.singleWindowApplication
import compose.utils.focusWhenClicked
import compose.widgets.DropdownField
import compose.widgets.LazyColumnExt
import compose.widgets.SingleItemSelectionModel
import compose.widgets.itemsInPage
import compose.widgets.moveSelectionWithKeys
import compose.widgets.singleItemSelectionModel
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ShipType
import eve.data.SkillType
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.measureTimedValue

@Composable
fun ItemBrowser(eveData: EveData) {
    // The categories are rebuilt only when eveData changes. Sorting each list by name fixes both
    // the order the list shows and the item that each selection index refers to.
    val itemTypes = remember(eveData) {
        listOf(
            ItemCategory("Ships", eveData.shipTypes.sortedBy { it.name }),
            ItemCategory("Modules", eveData.moduleTypes.sortedBy { it.name }),
            ItemCategory("Charges", eveData.chargeTypes.sortedBy { it.name }),
            ItemCategory("Skills", eveData.skillTypes.sortedBy { it.name }),
            ItemCategory("Drones", eveData.droneTypes.sortedBy { it.name }),
            ItemCategory("Implants", eveData.implantTypes.sortedBy { it.name }),
            ItemCategory("Subsystems", eveData.subsystemTypes.sortedBy { it.name }),
        )
    }
    // Index into itemTypes, starting at 0, the Ships category.
    var itemTypeIndex by remember { mutableIntStateOf(0) }

    // Recomputed only when the dropdown stores a new index.
    val items = remember(itemTypeIndex) { itemTypes[itemTypeIndex].items }
    // Keying the selection model on items creates a fresh model whenever the category changes, so
    // an index from the previous list is never applied to the new one. maxIndex is the last valid
    // position, e.g. 9 for a ten-item list and -1 for an empty category.
    var itemSelection by remember(items) { mutableStateOf(singleItemSelectionModel(maxIndex = items.lastIndex)) }

    Row(
        modifier = Modifier.fillMaxHeight(),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.width(320.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // onSelect keeps only the index and ignores the chosen element.
            DropdownField(
                elements = itemTypes,
                onSelect = { index, _ -> itemTypeIndex = index },
                shape = RectangleShape
            )

            // One list state is shared by the list and moveSelectionWithKeys, so page-wise key
            // moves can ask it how many items fit in a page.
            val listState = rememberLazyListState()
            // weight(1f) lets the list take the column height left under the dropdown.
            // focusWhenClicked gives it focus on click so the key handler can receive key events.
            EveItemList(
                items = items,
                listState = listState,
                selection = itemSelection,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .focusWhenClicked()
                    .moveSelectionWithKeys(itemSelection, listState::itemsInPage)
            )
        }

        // This is null while nothing is selected, and itemDescription then shows "No selection".
        val type = itemSelection.selectedIndex?.let { items[it] }
        val description = itemDescription(type, eveData)

        // The description takes the row width left after the 320 dp column and scrolls vertically
        // when it is longer than the window.
        Text(
            text = description,
            modifier = Modifier
                .weight(1f, fill = true)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            textAlign = TextAlign.Start
        )
    }
}

@Composable
private fun EveItemList(
    items: List<EveItemType>,
    listState: LazyListState,
    selection: SingleItemSelectionModel,
    modifier: Modifier
) {
    // The shared selection model marks the current row, drawn with the translucent primary colour
    // from selectedItemBackground.
    LazyColumnExt(
        modifier = modifier,
        state = listState,
        selectionModel = selection,
        selectedItemBackground = selectedItemBackground()
    ) {
        // Only the count is given, so each row looks up its item by index. The index is also
        // passed on to EveItemView for row striping.
        items(items.size) { index ->
            EveItemView(index, items[index].name)
        }
    }
}

/**
 * A category of item types, shown by name in the category dropdown.
 */
private class ItemCategory(val name: String, val items: List<EveItemType>) {
    /**
     * Returns only the category name.
     */
    override fun toString() = name
}

/**
 * The background of the selected item in the list.
 */
@Composable
private fun selectedItemBackground(): Color = MaterialTheme.colors.primary.copy(alpha = 0.25f)

@Composable
internal fun EveItemView(index: Int, name: String) {
    // Even rows (0, 2, 4, …) get a faint dark tint and odd rows stay transparent, which stripes
    // the list. Long names are cut with an ellipsis.
    Text(
        text = name,
        modifier = Modifier
            .fillMaxWidth()
            .background(if (index % 2 == 0) Color(0x20000000) else Color.Transparent)
            .padding(12.dp),
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * Appends the text and a newline under the style's span attributes. It must be composable because
 * its default style reads MaterialTheme.
 */
@Composable
private fun AnnotatedString.Builder.line(text: String, style: TextStyle = MaterialTheme.typography.body2) {
    withStyle(style.toSpanStyle()) {
        append(text)
        append('\n')
    }
}

/**
 * Starts with an empty line, then the title in subtitle2. content runs inside this same builder,
 * so the lines it appends land right under the title.
 */
@Composable
private fun AnnotatedString.Builder.section(title: String, content: @Composable () -> Unit) {
    append('\n')
    line(title, style = MaterialTheme.typography.subtitle2)
    content()
}

/**
 * Values held as floating point are truncated with toInt before display, e.g. a signature radius
 * of 35.9 prints as "35 m".
 */
@Composable
private fun shipDescription(ship: ShipType): AnnotatedString = buildAnnotatedString {
    line(ship.name, style = MaterialTheme.typography.h6)

    line("Tech level: " + ship.techLevel)
    line("Signature radius: " + ship.signatureRadius.toInt() + " m")
    line("Cargo capacity: " + ship.cargoCapacity.toInt() + " m^3")

    section("Fitting") {
        val fitting = ship.fitting
        val slots = fitting.slots

        line("Low slots: " + slots.low)
        line("Medium slots: " + slots.med)
        line("High slots: " + slots.high)
        line("Rig slots: " + slots.rig)

        line("CPU: " + fitting.cpu + " tf")
        line("Power: " + fitting.power + " MW")

        line("Calibration: " + fitting.calibration + " points")
        line("Turret hardpoints: " + fitting.turretHardpoints)
        line("Launcher hardpoints: " + fitting.launcherHardpoints)

        // The rig size line is left out when the ship has no rig size.
        if (fitting.rigSize != null) {
            line("Rig size: " + fitting.rigSize)
        }
    }

    section("Drones") {
        val drones = ship.drones

        line("Capacity: " + drones.capacity + " m^3")
        line("Bandwidth: " + drones.bandwidth + " MBit/s")
    }

    section("Structure") {
        val structure = ship.defenses.structure

        line("Hitpoints: " + structure.hp.toInt() + " HP")
        line("Resistances: " + structure.resonances)
    }

    section("Armor") {
        val armor = ship.defenses.armor

        line("Hitpoints: " + armor.hp.toInt() + " HP")
        line("Resistances: " + armor.resonances)
    }

    section("Shield") {
        val shield = ship.defenses.shield

        line("Hitpoints: " + shield.hp.toInt() + " HP")
        line("Resistances: " + shield.resonances)
        // rechargeRate is divided by 1000 and truncated, e.g. 625000 gives "625 s". The same
        // conversion is applied to the capacitor below.
        line("Recharge time: " + (shield.rechargeRate / 1000).toInt() + " s")
    }

    section("Capacitor") {
        val capacitor = ship.capacitor

        line("Capacity: " + capacitor.capacity.toInt())
        line("Recharge time: " + (capacitor.rechargeRate / 1000).toInt() + " s")
    }

    section("Targeting") {
        val targeting = ship.targeting

        line("Max. targeting range: " + targeting.targetingRange.toInt() + " m")
        line("Max. locked targets: " + targeting.maxLockedTargets)
        line("Scan resolution: " + targeting.scanResolution.toInt() + " mm")
        line("Sensor type: " + targeting.sensors.type)
        line("Sensor strength: " + targeting.sensors.strength.toInt() + " pts ")
    }

    section("Propulsion") {
        val propulsion = ship.propulsion

        line("Mass: " + propulsion.mass.toInt() + " kg")
        line("Inertia modifier: " + propulsion.inertiaModifier + " x")
        line("Max. velocity: " + propulsion.maxVelocity.toInt() + " m/s")
    }
}

@Composable
private fun skillDescription(skill: SkillType, eveData: EveData): AnnotatedString = buildAnnotatedString {
    line(skill.name, style = MaterialTheme.typography.h6)

    section("Training") {
        line("Primary attribute: " + skill.primaryAttribute.name)
        line("Secondary attribute: " + skill.secondaryAttribute.name)
        line("Training time multiplier: x" + skill.trainingTimeMultiplier)
    }

    // The prerequisite section, including its heading, is omitted when the skill has no required
    // skills.
    if (skill.requiredSkills.isNotEmpty()) {
        section("Pre-requisite Skills") {
            for (required in skill.requiredSkills) {
                // Each required entry holds only an id and a level, so its name is looked up
                // through eveData.
                val requiredSkill = eveData.skillType(required.skillId)
                line(requiredSkill.name + " at level " + required.level)
            }
        }
    }
}

/**
 * Ships and skills get full descriptions, any other type gets its bare name, and null gives "No
 * selection".
 */
@Composable
private fun itemDescription(item: EveItemType?, eveData: EveData): AnnotatedString = when (item) {
    is ShipType -> shipDescription(item)
    is SkillType -> skillDescription(item, eveData)
    else -> AnnotatedString(item?.name ?: "No selection")
}

/**
 * Requires ExperimentalTime because it uses measureTimedValue.
 */
@ExperimentalTime
fun main() {
    // Loading runs before the window opens, and its duration is printed in whole milliseconds.
    val eveData = measureTimedValue {
        EveData.loadStandard()
    }.also {
        println("Loading Eve data took " + it.duration.toString(DurationUnit.MILLISECONDS, decimals = 0))
    }.value

    // The content is wrapped in MaterialTheme so that the colours and typography read by the list
    // and description helpers resolve.
    singleWindowApplication(
        state = WindowState(width = 700.dp, height = 800.dp),
        title = "Eve Item Browser"
    ) {
        MaterialTheme {
            ItemBrowser(eveData)
        }
    }
}
