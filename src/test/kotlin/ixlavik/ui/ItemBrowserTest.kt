/*
 * Drives the ItemBrowser composable in a Compose UI test. It starts with "No selection", and
 * clicking the first ship by name shows its signature radius. Switching the category from Ships to
 * Skills lists skills, and selecting one shows its primary attribute. Choosing types with minBy by
 * name picks ones that are present in whatever data is loaded.
 */
package ixlavik.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import eve.data.EveData
import kotlin.test.Test

class ItemBrowserTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `lists a category's types and shows the selected type's description`() = runComposeUiTest {
        val eveData = EveData.loadStandard()
        setContent {
            MaterialTheme {
                ItemBrowser(eveData)
            }
        }
        val ship = eveData.shipTypes.minBy { it.name }
        onNodeWithText("No selection").assertExists()
        onNodeWithText(ship.name).performClick()
        onNode(hasText("Signature radius: ${ship.signatureRadius.toInt()} m", substring = true)).assertExists()

        onNodeWithText("Ships").performClick()
        onNodeWithText("Skills").performClick()
        val skill = eveData.skillTypes.minBy { it.name }
        onNodeWithText(skill.name).performClick()
        onNode(hasText("Primary attribute: ${skill.primaryAttribute.name}", substring = true)).assertExists()
    }
}
