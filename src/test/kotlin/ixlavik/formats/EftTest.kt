/*
 * Checks that EFT text round-trips through the clipboard. importFitFromClipboard parses the text
 * into a new fit in the context set up by useNewFitsContext, and FitCopier writes it back. The
 * copy must match the input exactly, including blank-line sections, empty-slot and offline lines,
 * quantities and mutated items. TestClipboard keeps plain text in a field so the test can seed it
 * and read it back. Text that isn't a fit is rejected with a message and adds no fit.
 */
package ixlavik.formats

import androidx.compose.material.SnackbarHostState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import ixlavik.useNewFitsContext
import ixlavik.ui.FitCopier
import ixlavik.ui.importFitFromClipboard
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/**
 * getText gives null when text is null, and setText keeps only the plain text of the
 * AnnotatedString.
 */
private class TestClipboard(var text: String?) : ClipboardManager {
    override fun getText() = text?.let(::AnnotatedString)

    override fun setText(annotatedString: AnnotatedString) {
        text = annotatedString.text
    }
}

class EftTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `a fit with every kind of item is imported from the clipboard and copied back the same`() {
        // A mutated item carries a bracketed number that points to a section at the end. That
        // section lists its source type, its mutaplasmid and its changed attribute values.
        val eft = """
            [Loki, Everything]
            Gyrostabilizer I
            [Empty Low slot]
            Gyrostabilizer I /offline

            Stasis Webifier II [1]
            10MN Afterburner I

            200mm AutoCannon I, EMP S

            Medium Trimark Armor Pump I

            Loki Core - Augmented Nuclear Reactor
            Loki Defensive - Adaptive Defense Node
            Loki Offensive - Projectile Scoping Array
            Loki Propulsion - Intercalated Nanofibers

            Warrior I x2
            Ogre I [2] x1

            Ocular Filter - Basic

            Standard Blue Pill Booster

            Tritanium x100
            EMP S x200

            [1] Stasis Webifier II
              Decayed Stasis Webifier Mutaplasmid
              speedFactor -62.5, maxRange 10500

            [2] Ogre I
              Exigent Heavy Drone Firepower Mutaplasmid
              damageMultiplier 1.9
        """.trimIndent()
        useNewFitsContext(dir)
        val clipboard = TestClipboard(eft)
        // value() gives the handle of the fit created by the import.
        val fitHandle = runBlocking { importFitFromClipboard(clipboard) }.value()
        // Cleared, so the final comparison can only pass if copy wrote the text.
        clipboard.text = null

        // Unconfined: the copy runs up to its snackbar, which waits to be dismissed, before copy returns
        val scope = CoroutineScope(Dispatchers.Unconfined)
        FitCopier(clipboard, SnackbarHostState(), scope).copy(fitHandle)
        scope.cancel()
        assertEquals(eft, clipboard.text)
    }

    @Test
    fun `text that isn't a fit is not imported`() {
        val fits = useNewFitsContext(dir)
        val result = runBlocking { importFitFromClipboard(TestClipboard("Just some words")) }
        assertFalse(result.isSuccess())
        assertEquals("Clipboard doesn't contain a valid fit.\nSupported formats: EFT", result.failure())
        assertEquals(0, fits.handles.size)
    }
}
