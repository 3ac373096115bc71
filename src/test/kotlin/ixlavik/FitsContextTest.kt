/*
 * Round-trips fits and skill sets through storage. Each test builds contexts over a temporary file
 * and changes fits or skill sets through them. It then reopens a copy of the file once the
 * background writes land and compares what comes back. Contexts wires one repository and engine
 * into the skill-set and fit contexts, newFit creates a saved fit from a ship name and a block,
 * and describe flattens a fit into plain lists so fits compare by content.
 */
package ixlavik

import eve.data.EveData
import eve.data.ModuleSlotType
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module
import ixlavik.storage.FittingRepository
import java.io.File
import java.io.IOException
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

/**
 * First access loads the data and also installs it into IxlavikContext, so code reading it from
 * there sees the same instance.
 */
private val eveData: EveData by lazy { EveData.loadStandard().also { IxlavikContext.eveData = it } }

class FitsContextTest {

    @TempDir
    lateinit var dir: Path

    /**
     * Handed to SkillSetsContext as a bound property reference, so the context can read and reset
     * it; the skill set test changes it and checks the reset.
     */
    private var defaultSkillSetId = BuiltInSkillSets.default.skillSetId

    /**
     * Inner, so it reads the test's dir and defaultSkillSetId; the default file lives in the
     * per-test temporary directory.
     */
    private inner class Contexts(val file: File = dir.resolve("fits.dat").toFile()) {
        val repo = runBlocking { FittingRepository.create(file) }
        val engine = FittingEngine(eveData)
        val skillSets = SkillSetsContext(eveData, repo, engine, this@FitsContextTest::defaultSkillSetId)
        /**
         * Both contexts share the one repository and engine built here.
         */
        val fits = FitsContext(eveData, repo, skillSets, engine)

        fun engineFit(handle: FitHandle) = runBlocking { fits.engineFitOf(handle) }

        /**
         * Adds an empty fit named after the ship, applies block to its engine fit inside
         * modifyAndSave, and returns the handle.
         */
        fun newFit(shipName: String, block: FittingEngine.ModificationScope.(Fit) -> Unit = {}): FitHandle = runBlocking {
            val handle = fits.addEmpty(eveData.shipTypeOrNull(shipName)!!, "$shipName fit")
            val fit = fits.engineFitOf(handle)
            fits.modifyAndSave(fit) { block(fit) }
            handle
        }

        /**
         * New contexts on a copy of the file, once the repository's background writes have reached it.
         */
        fun reopened(): Contexts {
            // After close, the closed repository's fits and skill sets are the contents the file
            // must end up holding.
            repo.close()
            val expected = repo.fits.toList() to repo.skillSets.toList()
            val copy = File(file.parentFile, "${file.nameWithoutExtension}-copy.dat")
            val deadline = System.currentTimeMillis() + 10_000
            while (true) {
                // Each attempt overwrites the copy with the file's current bytes and opens fresh
                // contexts on it.
                file.copyTo(copy, overwrite = true)
                try {
                    val contexts = Contexts(copy)
                    // Returns only when the copy holds the same fits and skill sets; otherwise
                    // that repository is closed and the copy retried.
                    if (contexts.repo.fits.toList() to contexts.repo.skillSets.toList() == expected) return contexts
                    contexts.repo.close()
                } catch (_: IOException) {
                    // Copied in the middle of a write
                }
                // Gives up with an IllegalStateException after ten seconds, polling every 20 ms.
                check(System.currentTimeMillis() < deadline) { "The changes were not written" }
                Thread.sleep(20)
            }
        }
    }

    /**
     * Empty slots map to null, and boosters list only the names of side effects switched on, so
     * equal descriptions mean equal fitted contents.
     */
    private fun describe(fit: Fit): List<Any?> = listOf(
        ModuleSlotType.entries.map { slotType ->
            fit.modules.slotsInRack(slotType).map { module ->
                module?.let { listOf(it.type.name, it.type.mutation?.mutaplasmid?.name, it.state, it.loadedCharge?.type?.name) }
            }
        },
        fit.drones.fitted.map { listOf(it.type.name, it.size, it.active) },
        fit.cargohold.contents.map { it.type.name to it.amount },
        fit.implants.fitted.map { it.type.name to it.enabled },
        fit.boosters.fitted.map { booster -> listOf(booster.type.name, booster.enabled, booster.activeSideEffects.filterValues { it }.keys.map { it.effect.name }) },
    )

    @Test
    fun `a fit comes back whole from a new repository`() {
        val contexts = Contexts()
        val handle = contexts.newFit("Rifter") { fit ->
            fit.fitModule(eveData.moduleTypeOrNull("200mm AutoCannon I")!!, 1).setCharge(eveData.chargeTypeOrNull("EMP S")!!)
            val web = eveData.moduleTypeOrNull("Stasis Webifier I")!!
            val mutaplasmid = eveData.mutaplasmidsMutating(web).first()
            fit.fitModule(web.mutated(eveData, mutaplasmid, eveData.defaultMutatedName(web, mutaplasmid), emptyMap()), 0)
                .setState(Module.State.OVERLOADED)
            fit.fitModule(eveData.moduleTypeOrNull("Gyrostabilizer I")!!, 2).setState(Module.State.OFFLINE)
            fit.addDroneGroup(eveData.droneTypeOrNull("Warrior I")!!, 2, null).setActive(true)
            fit.addDroneGroup(eveData.droneTypeOrNull("Hornet EC-300")!!, 1, null)
            fit.addCargoItem(eveData.cargoItemTypeOrNull("Tritanium")!!, 100, null)
            fit.fitImplant(eveData.implantTypeOrNull("Ocular Filter - Basic")!!).setEnabled(false)
            val booster = fit.fitBooster(eveData.boosterTypeOrNull("Standard Blue Pill Booster")!!)
            // Turns on the booster's second side effect, which describe then lists.
            booster.setSideEffectActive(booster.type.sideEffects[1], true)
        }
        val description = describe(contexts.engineFit(handle))

        val reopened = contexts.reopened()
        val reloadedFit = reopened.engineFit(reopened.fits.handleById(handle.fitId)!!)
        assertEquals(description, describe(reloadedFit))
        assertEquals("Rifter", reloadedFit.ship.type.name)
    }

    @Test
    fun `rename, change of skill set and delete are stored`() {
        val contexts = Contexts()
        val renamed = contexts.newFit("Rifter")
        val deleted = contexts.newFit("Vexor")
        val skillSet = BuiltInSkillSets.all.last()
        runBlocking {
            contexts.fits.setName(renamed, "Renamed")
            contexts.fits.setSkillSet(listOf(renamed), skillSet)
            contexts.fits.delete(listOf(deleted))
        }
        assertTrue(deleted.isDeleted)
        // assertSame: the fit's character uses the very engine skill set object that the skill-set
        // context holds for the chosen set.
        assertSame(runBlocking { contexts.skillSets.engineSkillSetOf(skillSet) }, contexts.engineFit(renamed).character.skillSet)

        val reopened = contexts.reopened()
        // The stored record is read through the implementation class to check the saved name and
        // skill set id.
        val storedFit = (reopened.fits.handleById(renamed.fitId) as FitHandleImpl).requireStoredFit()
        assertEquals("Renamed", storedFit.name)
        assertEquals(skillSet.skillSetId, storedFit.skillSetId)
        assertNull(reopened.fits.handleById(deleted.fitId))
    }

    @Test
    fun `a fit affected by another fit's command bursts loads that fit too`() {
        val contexts = Contexts()
        val webFit = contexts.newFit("Rifter") { fit -> fit.fitModule(eveData.moduleTypeOrNull("Stasis Webifier I")!!, 0) }
        val webEngineFit = contexts.engineFit(webFit)
        val commandFit = contexts.newFit("Claymore") { fit ->
            fit.fitModule(eveData.moduleTypeOrNull("Armor Command Burst I")!!, 0)
                .setCharge(eveData.chargeTypeOrNull("Armor Energizing Charge")!!)
            // The command fit is itself under the web fit's hostile effect, so the web fit is
            // reachable from two fits.
            fit.addHostileEffect(webEngineFit, null)
        }
        val commandEngineFit = contexts.engineFit(commandFit)
        val affectedFit = contexts.newFit("Rifter") { fit ->
            fit.addCommandEffect(commandEngineFit, null)
            fit.addHostileEffect(webEngineFit, null)
        }

        val reopened = contexts.reopened()
        val affectedEngineFit = reopened.engineFit(reopened.fits.handleById(affectedFit.fitId)!!)
        // Loading the affected fit must also have loaded the command fit, found here among the
        // loaded engine fits by id.
        val loadedCommandFit = reopened.fits.handleByEngineFit.entries.single { it.value.fitId == commandFit.fitId }.key
        assertSame(loadedCommandFit, affectedEngineFit.commandEffects.single().source)
        assertEquals(describe(commandEngineFit), describe(loadedCommandFit))
        // Reached from both other fits, the web fit is loaded once
        assertEquals(1, reopened.fits.handleByEngineFit.values.count { it.fitId == webFit.fitId })
    }

    @Test
    fun `a user skill set is added, edited and deleted, and its fits fall back to the default`() {
        val contexts = Contexts()
        val skill = eveData.skillTypes.first { it.name == "Minmatar Frigate" }
        // The level function gives level 2 for the one skill and 0 for every other.
        val skillSet = runBlocking { contexts.skillSets.add("Mine") { if (it == skill) 2 else 0 } }
        val fit = contexts.newFit("Rifter")
        runBlocking {
            contexts.fits.setSkillSet(listOf(fit), skillSet)
            contexts.skillSets.setLevels(skillSet, listOf(skill to 4))
        }
        // Points the default at the user set, so deleting that set must restore the built-in
        // default.
        defaultSkillSetId = skillSet.skillSetId

        val reopened = contexts.reopened()
        val reloadedSkillSet = reopened.skillSets.handleById(skillSet.skillSetId)!!
        // The level reads 4, the value set by setLevels, not the initial 2.
        assertEquals(listOf("Mine", 4), listOf(reloadedSkillSet.name, reloadedSkillSet.levelOfSkill(skill)))
        val reloadedFit = reopened.fits.handleById(fit.fitId)!!
        val engineFit = reopened.engineFit(reloadedFit)
        assertSame(runBlocking { reopened.skillSets.engineSkillSetOf(reloadedSkillSet) }, engineFit.character.skillSet)

        runBlocking { reopened.skillSets.delete(listOf(reloadedSkillSet)) }
        // Deleting the set marks its handle deleted, resets the default id and moves the loaded
        // fit to the built-in default's engine skill set.
        assertTrue(reloadedSkillSet.isDeleted)
        assertEquals(BuiltInSkillSets.default.skillSetId, defaultSkillSetId)
        assertSame(runBlocking { reopened.skillSets.engineSkillSetOf(BuiltInSkillSets.default) }, engineFit.character.skillSet)

        val reopenedAgain = reopened.reopened()
        assertNull(reopenedAgain.skillSets.handleById(skillSet.skillSetId))
        // Once stored, the fit no longer names a skill set at all.
        assertNull((reopenedAgain.fits.handleById(fit.fitId) as FitHandleImpl).requireStoredFit().skillSetId)
    }
}
