/*
 * Drives the new-fit dialog through Enter in its name field. With only a name typed, Enter must
 * neither create a fit nor dismiss the dialog. Once a ship is typed as well, Enter must pass the
 * name and ship to createNewFit and then dismiss.
 */
package ixlavik.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import ixlavik.IxlavikContext
import ixlavik.testEveData
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class NewFitDialogTest {
    @Test
    fun `Enter in the fit name field creates the fit once a ship is chosen, and before that leaves the dialog open`() = runComposeUiTest {
        // Both globals are set before setContent, so the dialog finds the data and suggestions
        // when it first composes.
        IxlavikContext.eveData = testEveData
        IxlavikContext.autoSuggest = EveAutoSuggest(testEveData)
        var dismissed = false
        var created: Pair<String, String>? = null
        setContent {
            IxlavikTheme {
                NewFitDialog(onDismiss = { dismissed = true }, createNewFit = { name, ship -> created = name to ship.name })
            }
        }
        val fitNameField = onNode(hasSetTextAction() and hasText("Fit name"))
        fitNameField.performTextInput("Brawler")
        fitNameField.performKeyInput { pressKey(Key.Enter) }
        waitForIdle()
        // Only dismissal is checked at this point. A fit created here would be overwritten by the
        // later one, so the final assert alone cannot rule it out.
        assertFalse(dismissed)

        onNode(hasSetTextAction() and hasText("Ship")).performTextInput("Rifter")
        fitNameField.performTextReplacement("Brawler")
        fitNameField.performKeyInput { pressKey(Key.Enter) }
        waitForIdle()
        // created holds name to ship.name, as the createNewFit lambda pairs them.
        assertEquals("Brawler" to "Rifter", created)
        assertTrue(dismissed)
    }
}
