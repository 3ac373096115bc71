/*
 * Checks that Settings writes its values to settings.json under USER_FILES_DIR, that Settings.load
 * reads them back, and that malformed JSON gives the defaults. Writes happen in the background. So
 * the first test waits until the file holds a written value before it closes the settings and
 * loads them again.
 */
package ixlavik

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

class SettingsTest {
    @Test
    fun `settings are written to settings json and read back by a new Settings`() {
        createUserDirs()
        val file = File(USER_FILES_DIR, "settings.json")
        // Removing any earlier file means leftover values from other runs can't satisfy the
        // reload's checks.
        file.delete()
        val settings = Settings.load()
        settings.mainWindow.setBounds(WindowState(position = WindowPosition(10.dp, 20.dp), size = DpSize(800.dp, 600.dp)))
        settings.defaultSkillSetId = 7
        settings.cargoPackingDialogBattleDuration = 120_000

        val deadline = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s until the file contains 120000, the last value set, which shows the
        // delayed write has happened.
        while (!(file.exists() && file.readText().contains("120000")) && System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        settings.close()

        val reloaded = Settings.load()
        assertEquals(WindowPosition(10.dp, 20.dp), reloaded.mainWindow.position)
        assertEquals(DpSize(800.dp, 600.dp), reloaded.mainWindow.size)
        assertEquals(7, reloaded.defaultSkillSetId)
        assertEquals(120_000, reloaded.cargoPackingDialogBattleDuration)
    }

    @Test
    fun `a settings file that isn't valid JSON gives the default settings`() {
        createUserDirs()
        File(USER_FILES_DIR, "settings.json").writeText("{ \"defaultSkillSetId\": ")
        val settings = Settings.load()
        assertEquals(BuiltInSkillSets.default.skillSetId, settings.defaultSkillSetId)
        settings.close()
    }
}
