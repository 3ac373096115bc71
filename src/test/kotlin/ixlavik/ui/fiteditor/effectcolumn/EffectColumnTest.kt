/*
 * Checks the text of effect-column cells against values computed straight from the engine. For
 * modules and implants, that value is the relative change a state toggle makes. For a drone group
 * it is the damage per second, and for a subsystem its first bonus. Fits are built on a
 * FittingEngine of the test's own over the standard data, each modification run blocking.
 * changeText reads the current value as after, undoes, reads before and reapplies, so it must be
 * called with the change already in effect.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import compose.widgets.SimpleGrid
import eve.data.EveData
import eve.data.asDps
import eve.data.asPercentageWithPrecisionAtMost
import ixlavik.IxlavikContext
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module
import ixlavik.ui.fiteditor.CellContentWithTooltip
import ixlavik.ui.widgets.TextAndTooltip
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals


@OptIn(ExperimentalTestApi::class)
class EffectColumnTest {

    /**
     * Going through EVE_DATA loads the data once and sets IxlavikContext.eveData before any cell
     * is composed.
     */
    private val eveData: EveData = EVE_DATA

    private val engine = FittingEngine(eveData)

    private fun <R> modify(block: FittingEngine.ModificationScope.() -> R) = runBlocking { engine.modify(block) }

    private fun newFit(shipName: String, vararg moduleNames: String) = modify {
        newFit(eveData.shipTypeOrNull(shipName)!!).also { fit ->
            moduleNames.forEachIndexed { index, name -> fit.fitModule(eveData.moduleTypeOrNull(name)!!, index) }
        }
    }

    /**
     * The change [value] undergoes when [change] is made, as a cell shows it.
     */
    private fun changeText(value: () -> Double, change: () -> Unit, undo: () -> Unit): String {
        val after = value()
        undo()
        val before = value()
        change()
        // The ratio becomes a signed whole percentage. For example, after 1.1 over before 1.0
        // gives 10.
        return (100 * (after / before - 1)).asPercentageWithPrecisionAtMost(0, withSign = true)
    }

    /**
     * Composes effect in a compose test of its own just to capture its text. It returns null when
     * the effect yields none.
     */
    private fun effectText(effect: @Composable () -> TextAndTooltip?): String? {
        var text: String? = null
        runComposeUiTest {
            setContent { text = effect()?.text }
            waitForIdle()
        }
        return text
    }

    private fun Module.switchTo(state: Module.State) = modify { setState(state) }

    @Test
    fun `a module's cell shows the change it makes to the fit`() = runComposeUiTest {
        val fit = newFit("Rifter", "200mm AutoCannon I", "10MN Afterburner I", "Gyrostabilizer I", "Gyrostabilizer I")
        // The four modules come back in fitting order: autocannon, afterburner, then both
        // gyrostabilizers.
        val (autocannon, afterburner, gyrostabilizer, secondGyrostabilizer) = fit.modules.all
        val gyrostabilizers = listOf(gyrostabilizer, secondGyrostabilizer)
        val damageMultiplier = { autocannon.damageMultiplier!!.value }
        // With the second gyrostabilizer offline, the first one's change is measured alone.
        secondGyrostabilizer.switchTo(Module.State.OFFLINE)
        // The first gyrostabilizer is online here, so changeText starts from the changed state it
        // requires.
        val gyrostabilizerText = changeText(
            damageMultiplier,
            change = { gyrostabilizer.switchTo(Module.State.ONLINE) },
            undo = { gyrostabilizer.switchTo(Module.State.OFFLINE) }
        )
        secondGyrostabilizer.switchTo(Module.State.ONLINE)
        // Stacking-penalized together, as a multi-slot row
        val gyrostabilizersText = changeText(
            damageMultiplier,
            change = { gyrostabilizers.forEach { it.switchTo(Module.State.ONLINE) } },
            undo = { gyrostabilizers.forEach { it.switchTo(Module.State.OFFLINE) } }
        )
        val afterburnerText = changeText(
            { fit.propulsion.baseMaxVelocity.value },
            change = { afterburner.switchTo(Module.State.ACTIVE) },
            undo = { afterburner.switchTo(Module.State.OFFLINE) }
        )

        setContent {
            SimpleGrid(columnWidths = listOf(200.dp)) {
                // Three rows: the single gyrostabilizer, both gyrostabilizers as one group, and
                // the afterburner. Each must show the text computed above.
                listOf(listOf(gyrostabilizer), gyrostabilizers, listOf(afterburner))
                    .forEachIndexed { index, modules ->
                        row(index) { cell(0) { CellContentWithTooltip(displayedModuleEffect(modules)) } }
                    }
            }
        }
        onNodeWithText(gyrostabilizerText).assertExists()
        onNodeWithText(gyrostabilizersText).assertExists()
        onNodeWithText(afterburnerText).assertExists()
    }

    @Test
    fun `a drone group's cell shows its damage per second`() {
        val fit = newFit("Vexor")
        val droneGroup = modify {
            fit.addDroneGroup(eveData.droneTypeOrNull("Warrior II")!!, 3, null).also { it.setActive(true) }
        }
        // Volley is the drone count times the summed damage types times the damage multiplier.
        val volley = droneGroup.size * droneGroup.damage.values.sumOf { it.value } * droneGroup.damageMultiplier!!.value
        // DPS scales the volley by 1000 over the activation duration. For example, a volley of 30
        // with a duration of 4,000 gives 7.5.
        val dps = 1000 * volley / droneGroup.activationDuration!!.value

        assertEquals(dps.asDps(abbreviate = true), effectText { displayedDroneEffect(droneGroup) })
    }

    @Test
    fun `an implant's cell shows the change it makes to the fit`() {
        val fit = newFit("Rifter")
        val implant = modify { fit.fitImplant(eveData.implantTypeOrNull("Zainou 'Gnome' Shield Management SM-703")!!) }
        val expected = changeText(
            { fit.defenses.shield.hp.value },
            change = { modify { implant.setEnabled(true) } },
            undo = { modify { implant.setEnabled(false) } }
        )

        assertEquals(expected, effectText { displayedImplantEffect(implant) })
    }

    @Test
    fun `a subsystem's cell shows its first bonus`() {
        val fit = newFit("Loki")
        val subsystem = modify { fit.setSubsystem(eveData.subsystemTypeOrNull("Loki Core - Augmented Nuclear Reactor")!!) }
        // The power output bonus is taken as the subsystem's first bonus and formatted the same
        // way the cell should be.
        val powerOutputBonus = subsystem.powerOutputPercentageBonus!!.value

        assertEquals(powerOutputBonus.asPercentageWithPrecisionAtMost(0, withSign = true), effectText { displayedSubsystemEffect(subsystem) })
    }

    companion object {
        /**
         * Lazy, so the standard data loads once on first use and the global is set at that moment.
         */
        val EVE_DATA: EveData by lazy { EveData.loadStandard().also { IxlavikContext.eveData = it } }
    }

}
