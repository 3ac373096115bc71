/*
 * Drives the skill sets pane through two flows. One copies a built-in template into a custom set
 * and makes it the default. The other builds a character's set through a login whose code is taken
 * from a page the server returns, after refusing a wrong code. skillSetsContext must run before
 * setContent, since it installs new skill-set and fits contexts over a repository file in the
 * per-test directory. defaultSkillSetId is handed over as a property reference, so making a set
 * default shows up in that field.
 */
package ixlavik.ui.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import eve.data.EveData
import ixlavik.BuiltInSkillSets
import ixlavik.FitsContext
import ixlavik.IxlavikContext
import ixlavik.SkillSetHandle
import ixlavik.SkillSetsContext
import ixlavik.fitting.FittingEngine
import ixlavik.storage.FittingRepository
import ixlavik.ui.IxlavikTheme
import java.io.File
import java.net.URI
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import standin.EveSsoAndEsiStandIn
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

/**
 * One lazy load shared by both tests. Reading it also sets IxlavikContext.eveData.
 */
private val eveData: EveData by lazy { EveData.loadStandard().also { IxlavikContext.eveData = it } }

@OptIn(ExperimentalTestApi::class)
class SkillSetsPaneTest {

    @TempDir
    lateinit var dir: Path

    /**
     * Starts at the built-in default. The first test checks that making a set default writes its
     * id here.
     */
    private var defaultSkillSetId = BuiltInSkillSets.default.skillSetId

    private fun skillSetsContext(): SkillSetsContext {
        // The repository lives in fits.dat inside the per-test directory, so each test starts with
        // no user skill sets.
        val repo = runBlocking { FittingRepository.create(dir.resolve("fits.dat").toFile()) }
        val engine = FittingEngine(eveData)
        val skillSets = SkillSetsContext(eveData, repo, engine, this::defaultSkillSetId)
        IxlavikContext.skillSets = skillSets
        IxlavikContext.fits = FitsContext(eveData, repo, skillSets, engine)
        return skillSets
    }

    private fun ComposeUiTest.awaitSkillSet(skillSets: SkillSetsContext, name: String): SkillSetHandle {
        // Creation completes after the click, so the set is polled for by name for up to ten
        // seconds. single then fails if two sets share the name.
        waitUntil(timeoutMillis = 10_000) { skillSets.userHandles.any { it.name == name } }
        return skillSets.userHandles.single { it.name == name }
    }

    @Test
    fun `a custom skill set is copied from a template, and made the default`() = runComposeUiTest {
        val skillSets = skillSetsContext()
        setContent {
            IxlavikTheme {
                SkillSetsPane()
            }
        }
        onNodeWithText("New Custom…").performClick()
        onNode(hasText("Name")).performTextInput("Level III")
        // The default set's name also appears outside the dialog. The dialog ancestor picks the
        // template picker, whose entries then open in a popup.
        onNode(hasText(BuiltInSkillSets.default.name) and hasAnyAncestor(isDialog())).performClick()
        onNode(hasText("All Skills III") and hasAnyAncestor(isPopup())).performClick()
        onNodeWithText("Create").performClick()

        val skillSet = awaitSkillSet(skillSets, "Level III")
        // Every skill in the new set must be at level 3, copied from All Skills III.
        assertEquals(listOf(3), eveData.skillTypes.map(skillSet::levelOfSkill).distinct())
        onNodeWithText("Level III").performClick()
        onNodeWithText("Make Default").performClick()
        // Polled, because the default changes only after the click is handled.
        waitUntil { skillSets.default == skillSet }
        assertEquals(skillSet.skillSetId, defaultSkillSetId)
    }

    @Test
    fun `a character's skill set is made from its skills, obtained by logging in to EVE, and a wrong code is refused`() = runComposeUiTest {
        // Both system properties point at the server's url before skillSetsContext builds anything
        // from them.
        EveSsoAndEsiStandIn(File("stubs/standin/eve-characters-and-items.json"), 0).use { standIn ->
            System.setProperty("ixlavik.ssoUrl", standIn.url)
            System.setProperty("ixlavik.esiUrl", standIn.url)
            val skillSets = skillSetsContext()
            // The browser: the login page, logging in as the first character, shows the code
            var authCode = ""
            // Acts as the browser. It fetches the opened login page with a character parameter
            // added and pulls the code from the page's code element. authCode is only filled once
            // Log In opens a URI.
            val browser = object : UriHandler {
                override fun openUri(uri: String) {
                    val page = URI("$uri&character=2112000001").toURL().readText()
                    authCode = Regex("""<code id="code">([^<]+)</code>""").find(page)!!.groupValues[1]
                }
            }
            setContent {
                IxlavikTheme {
                    CompositionLocalProvider(LocalUriHandler provides browser) {
                        SkillSetsPane()
                    }
                }
            }
            onNodeWithText("New Character…").performClick()
            onNodeWithText("Log In").performClick()
            // A made-up code must fail the login and leave creation disabled.
            onNode(hasText("Authorization code")).performTextInput("wrong")
            onNodeWithText("Obtain Skills").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Logging in failed", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            // Create Skill Set stays disabled until skills have been retrieved.
            onNodeWithText("Create Skill Set").assertIsNotEnabled()

            // Replaces the wrong code with the one captured from the page.
            onNode(hasText("Authorization code")).performTextReplacement(authCode)
            onNodeWithText("Obtain Skills").performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Successfully retrieved", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Create Skill Set").performClick()

            val skillSet = awaitSkillSet(skillSets, "Ixlavik Tester")
            // The levels come from the character's skills, so a set made from them differs from
            // the built-in templates.
            assertEquals(4, skillSet.levelOfSkill(eveData.skillType(3329)))
            assertEquals(0, skillSet.levelOfSkill(eveData.skillTypes.first { it.name == "Drone Interfacing" }))
            // handleById must return the very handle the pane created, not an equal one.
            assertSame(skillSet, skillSets.handleById(skillSet.skillSetId))
        }
    }
}
