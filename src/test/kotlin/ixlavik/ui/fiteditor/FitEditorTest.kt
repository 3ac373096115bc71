/*
 * Runs the fit editor end to end. Each UI test makes a fit in a fresh fits context under a
 * per-test directory and shows FitEditor on it. It then drives rows by keyboard, mouse and
 * suggestion fields, and waits until the engine-side Fit reflects the edit. editFit must come
 * first, because addFit and the dialogs read the context it installs. Most edits go through
 * choose, which focuses a row, presses Enter, types a query and accepts the first suggestion. The
 * last test calls cannotFitReason and updatedSlotGroupWhenFittingModule directly, with no
 * composition.
 */
package ixlavik.ui.fiteditor

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.MouseButton
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.text.AnnotatedString
import eve.data.ModuleSlotType
import ixlavik.IxlavikContext
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module
import ixlavik.testEveData
import ixlavik.ui.EveAutoSuggest
import ixlavik.ui.IxlavikTheme
import ixlavik.ui.widgets.ProvideStandardDialogs
import ixlavik.useNewFitsContext
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import kotlin.math.roundToInt
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

@OptIn(ExperimentalTestApi::class)
class FitEditorTest {

    /**
     * JUnit gives each test method a new directory, so every useNewFitsContext starts with no
     * saved fits.
     */
    @TempDir
    lateinit var dir: Path

    /**
     * An in-memory clipboard handed to the editor, so copy and paste never reach the system
     * clipboard. content stays null until a row is copied.
     */
    private val clipboard = object : ClipboardManager {
        var content: AnnotatedString? = null
        override fun getText() = content
        override fun setText(annotatedString: AnnotatedString) {
            content = annotatedString
        }
    }

    /**
     * Shows the editor of a new fit of the ship, made by [modify] first.
     */
    private fun ComposeUiTest.editFit(shipName: String, modify: FittingEngine.ModificationScope.(Fit) -> Unit = {}): Fit {
        // Installs a fits context backed by dir. addFit later reads it back through
        // IxlavikContext.fits, so it only works after this call.
        val fits = useNewFitsContext(dir)
        IxlavikContext.autoSuggest = EveAutoSuggest(testEveData)
        // The fit is made and modified synchronously, before setContent, so the editor opens on
        // the modified fit. The !! fails the test at once for a ship name missing from
        // testEveData.
        val fit = runBlocking {
            fits.engineFitOf(fits.addEmpty(testEveData.shipTypeOrNull(shipName)!!, "$shipName fit")).also { fit ->
                fits.modifyAndSave(fit) { modify(fit) }
            }
        }
        setContent {
            IxlavikTheme {
                // Every clipboard read and write inside the editor goes to the fake above, which
                // the copy and paste test relies on.
                CompositionLocalProvider(LocalClipboardManager provides clipboard) {
                    ProvideStandardDialogs { FitEditor(fit) }
                }
            }
        }
        return fit
    }

    /**
     * Puts each named module into the first empty slot of its rack. If the rack is full, indexOf
     * gives -1 and the name's position in names is used instead. Example: on a Rifter, a Nosferatu
     * followed by two launchers in separate steps lands them in high slots 0, 1 and 2, which the
     * hardpoint test relies on.
     */
    private fun FittingEngine.ModificationScope.fitModules(fit: Fit, vararg names: String) = names.forEachIndexed { slotIndex, name ->
        val moduleType = testEveData.moduleTypeOrNull(name)!!
        fit.fitModule(moduleType, fit.modules.slotsInRack(moduleType.slotType).indexOf(null).takeIf { it >= 0 } ?: slotIndex)
    }

    private fun Fit.highSlot(slotIndex: Int): Module? = modules.slotsInRack(ModuleSlotType.HIGH)[slotIndex]

    /**
     * Selects the first row with the text and presses the key in it, with [modifierKey] held if given.
     */
    private fun ComposeUiTest.pressKey(rowText: String, key: Key, modifierKey: Key? = null) {
        // The click gives the row focus, so the key events below reach it. performScrollTo brings
        // rows outside the visible area into view first. The node is fetched again after
        // waitForIdle, once the click has been processed.
        onAllNodesWithText(rowText)[0].performScrollTo().performClick()
        waitForIdle()
        onAllNodesWithText(rowText)[0].performKeyInput {
            // withKeyDown holds the modifier only for this one press, as for Ctrl+Z or Ctrl+C.
            if (modifierKey == null) pressKey(key) else withKeyDown(modifierKey) { pressKey(key) }
        }
        waitForIdle()
    }

    /**
     * Opens the row's context menu with a secondary-button press and release at its center.
     * Callers then click a menu entry by its text.
     */
    private fun ComposeUiTest.rightClick(rowText: String) = onAllNodesWithText(rowText)[0].performMouseInput {
        moveTo(center)
        press(MouseButton.Secondary)
        release(MouseButton.Secondary)
    }

    /**
     * Edits the first row with the text, choosing the first item suggested for [query].
     */
    private fun ComposeUiTest.choose(rowText: String, query: String) {
        // Enter on the focused row brings up a text field. onNode then requires exactly one node
        // with a set-text action, so no other editable field may be open.
        pressKey(rowText, Key.Enter)
        onNode(hasSetTextAction()).performTextInput(query)
        // More than one node containing the query means the field plus at least one suggestion are
        // shown. Enter then accepts the first suggestion, which need not be an exact match.
        waitUntil { onAllNodesWithText(query, substring = true).fetchSemanticsNodes().size > 1 }
        onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Enter) }
        waitForIdle()
    }

    /**
     * Gives conditions on the Fit five seconds instead of the default timeout, since the engine
     * reflects an edit only after the UI has applied it.
     */
    private fun ComposeUiTest.waitFor(condition: () -> Boolean) = waitUntil(timeoutMillis = 5_000, condition = condition)

    /**
     * Adds a fit of the ship, named [name], made by [modify], to the fits of the editor's fit.
     */
    private fun addFit(shipName: String, name: String, modify: FittingEngine.ModificationScope.(Fit) -> Unit) = runBlocking {
        // Uses whatever fits context editFit installed. The fit is saved there, so the editor's
        // effect rows can find it by its name.
        val fits = IxlavikContext.fits
        fits.engineFitOf(fits.addEmpty(testEveData.shipTypeOrNull(shipName)!!, name)).also { fits.modifyAndSave(it) { modify(it) } }
    }

    @Test
    fun `a web of a fit added as a hostile effect slows the fit, as its row shows`() = runComposeUiTest {
        val fit = editFit("Rifter")
        addFit("Rifter", "Webbing fit") { fitModules(it, "Stasis Webifier I") }
        val velocity = fit.propulsion.maxVelocity
        choose("Add a hostile effect", "Webbing fit")
        // The velocity was read before the effect was added, so any drop shows the web from the
        // other fit reached this one.
        waitFor { fit.propulsion.maxVelocity < velocity }
        // The effect row shows the web's speed change as text containing -50%.
        onNodeWithText("-50%", substring = true).assertExists()
    }

    @Test
    fun `a web drone added as a hostile effect slows the fit, and its removal is undone`() = runComposeUiTest {
        val fit = editFit("Rifter")
        val velocity = fit.propulsion.maxVelocity
        choose("Add a hostile effect", "Berserker SW-900")
        waitFor { fit.propulsion.maxVelocity < velocity }
        // The added drone's row is titled with its count, 1x.
        pressKey("1x Berserker SW-900", Key.Delete)
        waitFor { fit.propulsion.maxVelocity == velocity }
        // Undo is pressed on the add row, since the removed drone's row no longer exists.
        pressKey("Add a hostile effect", Key.Z, modifierKey = Key.CtrlLeft)
        waitFor { fit.propulsion.maxVelocity < velocity }
    }

    @Test
    fun `a command burst of a fit added as a command effect gives its buff to the fit`() = runComposeUiTest {
        val fit = editFit("Rifter")
        addFit("Claymore", "Command fit") {
            fitModules(it, "Shield Command Burst I")
            // single() holds because the burst is the only module of the command fit.
            it.modules.all.single().setCharge(testEveData.chargeTypeOrNull("Shield Harmonizing Charge")!!)
        }
        // The buff is detected as a drop in the first shield resonance value.
        val resonance = fit.defenses.shield.resonances.values.first().value
        choose("Add a command effect", "Command fit")
        waitFor { fit.defenses.shield.resonances.values.first().value < resonance }
    }

    @Test
    fun `a module fitted by its name goes with undo and comes back with redo`() = runComposeUiTest {
        val fit = editFit("Rifter")
        choose("Empty high slot", "200mm AutoCannon I")
        waitFor { fit.highSlot(0)?.type?.name == "200mm AutoCannon I" }

        // After the undo the slot's row reads Empty high slot again, which is why the redo is
        // pressed on that text.
        pressKey("200mm AutoCannon I", Key.Z, modifierKey = Key.CtrlLeft)
        waitFor { fit.highSlot(0) == null }
        pressKey("Empty high slot", Key.Y, modifierKey = Key.CtrlLeft)
        waitFor { fit.highSlot(0)?.type?.name == "200mm AutoCannon I" }
    }

    @Test
    fun `a skill set chosen in the editor gives the fit its skills`() = runComposeUiTest {
        val fit = editFit("Rifter")
        // All Skills V is the skill set the new fit shows from the start.
        onNodeWithText("Skill set: All Skills V").assertExists()
        onNodeWithContentDescription("Skill set menu").performClick()
        onNodeWithText("All Skills 0").performClick()
        // The Rifter's own 450 HP, without Shield Management
        waitFor { fit.defenses.shield.hp.value == 450.0 }
        onNodeWithText("Skill set: All Skills 0").assertExists()
    }

    @Test
    fun `a module that can't be fitted is not, and the editor says why`() = runComposeUiTest {
        val fit = editFit("Rifter") { fitModules(it, "Damage Control I") }
        // The fit already holds one Damage Control, so this second one must be refused.
        choose("Empty low slot", "Damage Control I")
        waitUntil { onAllNodesWithText("Only 1 Damage Control module can be fitted").fetchSemanticsNodes().isNotEmpty() }
        // The fit keeps only its first module, and the refusal text checked above is what the
        // editor shows.
        assertEquals(listOf("Damage Control I"), fit.modules.all.map { it.type.name })
    }

    @Test
    fun `a module's state follows its keys`() = runComposeUiTest {
        val fit = editFit("Rifter") { fitModules(it, "200mm AutoCannon I") }
        // Each key must lead to its own state, checked in this order: H overloads, Space onlines,
        // O offlines, T activates.
        val states = listOf(Key.H to Module.State.OVERLOADED, Key.Spacebar to Module.State.ONLINE, Key.O to Module.State.OFFLINE,
            Key.T to Module.State.ACTIVE)
        for ((key, state) in states) {
            // Each press must change the state, since the wait only succeeds once the state
            // matches.
            pressKey("200mm AutoCannon I", key)
            waitFor { fit.highSlot(0)?.state == state }
        }
    }

    @Test
    fun `a charge is loaded by its name`() = runComposeUiTest {
        val fit = editFit("Rifter") { fitModules(it, "200mm AutoCannon I") }
        choose("No charge", "Fusion S")
        waitFor { fit.highSlot(0)?.loadedCharge?.type?.name == "Fusion S" }
    }

    @Test
    fun `the carousel steps a module through its variations, keeping its state and charge`() = runComposeUiTest {
        val fit = editFit("Rifter") { fitModules(it, "200mm AutoCannon I") }
        // The module is overloaded first, so keeping a state other than the default is tested.
        pressKey("200mm AutoCannon I", Key.H)
        choose("No charge", "EMP S")
        waitFor { fit.highSlot(0)?.loadedCharge != null }
        // The charge is read back rather than named, because choose loads the first suggestion for
        // the query.
        val chargeType = fit.highSlot(0)?.loadedCharge?.type
        pressKey("200mm AutoCannon I", Key.DirectionRight)
        waitFor { fit.highSlot(0)?.type?.name == "200mm AutoCannon II" }
        assertEquals(Module.State.OVERLOADED, fit.highSlot(0)?.state)
        assertEquals(chargeType, fit.highSlot(0)?.loadedCharge?.type)
    }

    @Test
    fun `identical modules are grouped into one row, which acts on all, and ungrouped`() = runComposeUiTest {
        val fit = editFit("Rifter") { fitModules(it, "200mm AutoCannon I", "200mm AutoCannon I") }
        rightClick("200mm AutoCannon I")
        onNodeWithText("Group Identical Modules").performClick()
        // The grouped row is titled with the count, 2x, followed by the shared name.
        waitUntil { onAllNodesWithText("2x 200mm AutoCannon I").fetchSemanticsNodes().isNotEmpty() }

        pressKey("2x 200mm AutoCannon I", Key.H)
        // One key press on the grouped row must overload both high slots, 0 and 1.
        waitFor { (0..1).all { fit.highSlot(it)?.state == Module.State.OVERLOADED } }

        rightClick("2x 200mm AutoCannon I")
        onNodeWithText("Ungroup Modules").performClick()
        // onAllNodesWithText matches exact text by default, so 2x rows don't count. Two matches
        // means two separate rows again.
        waitUntil { onAllNodesWithText("200mm AutoCannon I").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun `a module copied from its row is pasted into another`() = runComposeUiTest {
        val fit = editFit("Rifter") { fitModules(it, "Stasis Webifier I") }
        // Copies the web from its row into the fake clipboard.
        pressKey("Stasis Webifier I", Key.C, modifierKey = Key.CtrlLeft)
        // Pastes into the first Empty medium slot row, which is slot 1 because the web holds slot
        // 0.
        pressKey("Empty medium slot", Key.V, modifierKey = Key.CtrlLeft)
        waitFor { fit.modules.slotsInRack(ModuleSlotType.MEDIUM)[1]?.type?.name == "Stasis Webifier I" }
        // A copied line keeps its line break
        assertEquals("Stasis Webifier I", testEveData.moduleFromClipboardText(" Stasis Webifier I\n")?.name)
        // The count before x becomes the group size. For example, 5x Warrior II parses to Warrior
        // II with 5.
        assertEquals("Warrior II" to 5, testEveData.droneGroupFromClipboardText("5x Warrior II\n")?.let { it.first.name to it.second })
    }

    @Test
    fun `a drone group is added, resized, activated and removed, and the removal undone`() = runComposeUiTest {
        val fit = editFit("Vexor")
        // The empty drone row is found by its test tag, and the click focuses it for the Enter
        // below.
        onNodeWithTag("drone-row-empty").performClick()
        onNodeWithTag("drone-row-empty").performKeyInput { pressKey(Key.Enter) }
        onNode(hasSetTextAction()).performTextInput("Warrior II")
        waitUntil { onAllNodesWithText("5x Warrior II").fetchSemanticsNodes().isNotEmpty() }
        onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Enter) }
        // A group added this way must come in with five drones and be active.
        waitFor { fit.drones.fitted.singleOrNull()?.let { (it.size == 5) && it.active } == true }

        // Each Minus removes one drone and renames the row, so the second press targets 4x,
        // leaving 3.
        pressKey("5x Warrior II", Key.Minus)
        pressKey("4x Warrior II", Key.Minus)
        waitFor { fit.drones.fitted.single().size == 3 }
        // Space toggles the group's active flag, here from active to inactive.
        pressKey("3x Warrior II", Key.Spacebar)
        waitFor { !fit.drones.fitted.single().active }
        pressKey("3x Warrior II", Key.Delete)
        waitFor { fit.drones.fitted.isEmpty() }
        // Undo is pressed on the empty row. The group must come back as it was when deleted: size
        // 3 and inactive.
        onNodeWithTag("drone-row-empty").performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.Z) } }
        waitFor { fit.drones.fitted.singleOrNull()?.let { (it.size == 3) && !it.active } == true }
    }

    @Test
    fun `an implant is fitted by its name, and disabling it takes its effect away`() = runComposeUiTest {
        val fit = editFit("Vexor")
        val shieldHp = fit.defenses.shield.hp.value
        choose("Empty implant slot", "Zainou 'Gnome' Shield Management SM-703")
        waitFor { fit.implants.fitted.singleOrNull()?.enabled == true }
        // The implant must raise shield HP by 3%, within 0.01 HP.
        assertEquals(shieldHp * 1.03, fit.defenses.shield.hp.value, 0.01)
        pressKey("Zainou 'Gnome' Shield Management SM-703", Key.Spacebar)
        // Space toggles the implant's enabled flag, and the HP must return to its starting value.
        waitFor { fit.implants.fitted.single().enabled == false }
        assertEquals(shieldHp, fit.defenses.shield.hp.value, 0.01)
    }

    @Test
    fun `a booster's side effect occurs when clicked`() = runComposeUiTest {
        // The booster is fitted before the editor opens, so its side-effect row is present from
        // the start.
        val fit = editFit("Vexor") { it.fitBooster(testEveData.boosterTypeOrNull("Standard Blue Pill Booster")!!) }
        val shieldHp = fit.defenses.shield.hp.value
        onNodeWithText("Side effect: Shield Capacity Penalty").performScrollTo().performClick()
        waitFor { fit.boosters.fitted.single().activeSideEffects.values.singleOrNull() == true }
        // The side effect must leave shield HP at 80% of its value, within 0.01.
        assertEquals(shieldHp * 0.8, fit.defenses.shield.hp.value, 0.01)
    }

    @Test
    fun `packing for battle adds the charges of the fitted weapons for the duration set`() = runComposeUiTest {
        val fit = editFit("Rifter") { fitModules(it, "200mm AutoCannon I") }
        // Scrolling first brings the cargohold row into view, so the right-click lands on it.
        onNodeWithText("Empty cargohold slot").performScrollTo()
        rightClick("Empty cargohold slot")
        onNodeWithText("Pack Cargohold for Battle…").performClick()
        // The duration is typed in minutes. 1 is saved as 60,000 in settings, as the last assert
        // checks.
        onNode(hasSetTextAction() and hasText("Battle duration")).performTextReplacement("1")
        onNodeWithText("Add to Cargo").performClick()
        waitFor { fit.cargohold.contents.isNotEmpty() }
        val amountByName = fit.cargohold.contents.associate { it.type.name to it.amount }
        // Expected EMP S amount: 60,000 divided by one activation of the autocannon, rounded. For
        // example, a cycle of 3,000 would give 20.
        assertEquals((60_000 / fit.highSlot(0)!!.activationDuration!!.value).roundToInt(), amountByName["EMP S"])
        // Exactly these four types, so only charges usable by the fitted weapon plus repair paste
        // are packed.
        assertEquals(setOf("EMP S", "Fusion S", "Republic Fleet EMP S", "Nanite Repair Paste"), amountByName.keys)
        assertEquals(60_000, IxlavikContext.settings.cargoPackingDialogBattleDuration)
    }

    @Test
    fun `a module's attribute is mutated, and the module reverted to its base type`() = runComposeUiTest {
        val fit = editFit("Loki") { fitModules(it, "Stasis Webifier I") }
        val web = testEveData.moduleTypeOrNull("Stasis Webifier I")!!
        rightClick("Stasis Webifier I")
        onNodeWithText("Mutate").performClick()
        // Mutate turns the module's type into a mutated one before the dialog's sliders are used.
        waitFor { fit.modules.all.single().type.mutation != null }
        // The second slider with a SetProgress action is the one whose range start is set and then
        // looked for among the mutated values.
        val speedFactorSlider = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[1]
        val speedFactor = speedFactorSlider.fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].range.start
        speedFactorSlider.performSemanticsAction(SemanticsActions.SetProgress) { it(speedFactor) }
        // The slider's float value is widened to Double to compare it with the mutated values.
        waitFor { fit.modules.all.single().type.mutatedAttributesAndValues()!!.any { it.second == speedFactor.toDouble() } }
        // The best roll of the CPU need is the lowest: the Decayed mutaplasmid's factor of 0.9 on the web's 25 tf
        onNodeWithText("Best Roll").performClick()
        // Best Roll must set the CPU need to exactly 25 * 0.9, compared as a Double.
        waitFor { fit.modules.all.single().type.mutatedAttributesAndValues()!!.single { it.first == testEveData.attributes.cpu }.second == 25 * 0.9 }
        onNodeWithText("Close").performClick()

        // After mutation the row is titled Abyssal Stasis Webifier, so the menu is opened on that
        // name.
        rightClick("Abyssal Stasis Webifier")
        onNodeWithText("Revert To Base").performClick()
        // Revert To Base must bring back the exact unmutated type.
        waitFor { fit.modules.all.single().type == web }
    }

    @Test
    fun `a subsystem is set by its name`() = runComposeUiTest {
        val fit = editFit("Loki")
        // The current defensive subsystem is found by its name prefix. Another one of the same
        // kind and ship is then picked to switch to.
        val defensive = fit.subsystemByKind.values.first { it.type.name.startsWith("Loki Defensive") }.type
        val other = testEveData.subsystemTypes.first { it.kind == defensive.kind && it.shipTypeId == defensive.shipTypeId && it != defensive }
        // The row reads Defensive - followed by the part of the name after " - ", and the query
        // uses the same part of the other subsystem's name.
        choose("Defensive - ${defensive.name.substringAfter(" - ")}", other.name.substringAfter(" - "))
        waitFor { fit.subsystemByKind[defensive.kind]?.type == other }
    }

    @Test
    fun `a tactical mode is set by its name`() = runComposeUiTest {
        val fit = editFit("Svipul")
        // The row's text is the current mode's kind name with only its first letter capitalized.
        choose(fit.tacticalMode!!.type.kind.name.lowercase().replaceFirstChar { it.uppercase() }, "Sharpshooter")
        waitFor { fit.tacticalMode?.type?.name == "Svipul Sharpshooter Mode" }
    }

    @Test
    fun `a module can't be fitted without a hardpoint, to the wrong ship, rig size or rack, and a group shrinks to the hardpoints`() {
        // No composition here: the fitting helpers run directly on a fit made in a fresh context.
        val fits = useNewFitsContext(dir)
        val fit = runBlocking {
            fits.engineFitOf(fits.addEmpty(testEveData.shipTypeOrNull("Rifter")!!, "Rifter fit")).also { fit ->
                fits.modifyAndSave(fit) { fitModules(fit, "Small Energy Nosferatu I", "Light Missile Launcher I", "Light Missile Launcher I") }
            }
        }
        // Calls the overload with an explicit rack only when slotType is given, as in the
        // medium-slot case below.
        fun reason(name: String, slotIndex: Int, slotType: ModuleSlotType? = null) = testEveData.moduleTypeOrNull(name)!!.let {
            if (slotType == null) cannotFitReason(fit, it, slotIndex) else cannotFitReason(fit, slotType, it, slotIndex)
        }
        // Slot 0 holds the Nosferatu, so a launcher there would need a third launcher hardpoint,
        // and none is left.
        assertEquals("The ship has no launcher hardpoint left for Rapid Light Missile Launcher I", reason("Rapid Light Missile Launcher I", 0))
        // Slot 1 already holds a launcher, so replacing it needs no extra hardpoint and there is
        // no reason to refuse.
        assertNull(reason("Rapid Light Missile Launcher I", 1))
        assertEquals("Bomb Launcher I can't be fitted to a Rifter", reason("Bomb Launcher I", 0))
        assertEquals("Large Trimark Armor Pump I is not of the small rig size", reason("Large Trimark Armor Pump I", 0))
        assertEquals("Damage Control I is not a medium slot module", reason("Damage Control I", 0, ModuleSlotType.MEDIUM))

        val launcher = testEveData.moduleTypeOrNull("Light Missile Launcher I")!!
        fun updatedGroup(vararg slotIndices: Int) =
            updatedSlotGroupWhenFittingModule(fit, launcher, MultiModuleSlot(fit, ModuleSlotType.HIGH, slotIndices.toList()))
        // A group over slots 0, 1 and 2 is cut to the slots the hardpoints allow, here 0 and 1.
        assertEquals(MultiModuleSlot(fit, ModuleSlotType.HIGH, listOf(0, 1)), updatedGroup(0, 1, 2))
        // Over slots 0 and 2 only one can take the launcher, and a one-slot group comes back as a
        // SingleModuleSlot.
        assertEquals(SingleModuleSlot(fit, ModuleSlotType.HIGH, 0), updatedGroup(0, 2))
    }
}
