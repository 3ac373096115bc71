/*
 * Checks that a fit opened in a secondary window is kept in the shared settings, so that a new
 * IxlavikWindowManager built on the same settings reopens it, and that deleting the fit then
 * closes that window. The first manager only has to record the window. The second manager reads it
 * back, so both must use the same IxlavikContext.settings object and run in this order. The window
 * closes asynchronously after the delete, so the test polls for it with a deadline.
 */
package ixlavik

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.window.WindowState
import java.awt.HeadlessException
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class IxlavikWindowManagerTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `a fit's secondary window is there again after a restart, and closes when the fit is deleted`() {
        createUserDirs()
        val fits = useNewFitsContext(dir)
        val settings = IxlavikContext.settings
        // Windows left in the settings by earlier runs
        settings.secondaryWindows.forEach { it.fitHandle = null }
        val fitHandle = runBlocking { fits.addEmpty(testEveData.shipTypeOrNull("Rifter")!!, "Rifter fit") }

        val firstRunScope = CoroutineScope(Dispatchers.Default)
        IxlavikWindowManager(settings, WindowState(), firstRunScope).openFitInSecondaryWindow(fitHandle)
        // Cancelling the first scope ends the first run. Its window entry stays in the settings
        // for the next manager to find.
        firstRunScope.cancel()

        val scope = CoroutineScope(Dispatchers.Default)
        val windowManager = IxlavikWindowManager(settings, WindowState(), scope)
        // It reopens the windows before it reaches for the desktop's preferences menu, which the tests don't have
        assertFailsWith<HeadlessException> { windowManager.onAppReady() }
        // The reopened window is listed even though onAppReady threw afterwards.
        assertEquals(listOf(fitHandle), windowManager.openSecondaryFitWindowSettings.map { it.fitHandle })

        runBlocking { fits.delete(listOf(fitHandle)) }
        // Pushes the snapshot changes made by the delete to their observers right away, so the
        // manager's reaction doesn't wait for a frame.
        Snapshot.sendApplyNotifications()
        // Polls every 10 ms for up to 5 s, since the window is removed asynchronously after the
        // fit is gone.
        val deadline = System.currentTimeMillis() + 5_000
        while (windowManager.openSecondaryFitWindowSettings.isNotEmpty() && System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        assertTrue(windowManager.openSecondaryFitWindowSettings.isEmpty())
        scope.cancel()
        // Lets the settings' delayed write end before another test uses the file
        Thread.sleep(1_000)
    }
}
