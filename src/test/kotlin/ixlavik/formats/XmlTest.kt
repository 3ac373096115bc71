/*
 * Checks loadFitsFromXml on a file of three fittings, one of which names a ship that isn't in the
 * EVE data. All three count as read. The two known ones become fits in file order, and the unknown
 * one comes back as an UnloadedFit with its fit name and ship name. The slot strings cover fitted
 * modules, cargo with a quantity and drones.
 */
package ixlavik.formats

import ixlavik.IxlavikContext
import ixlavik.testEveData
import java.nio.file.Path
import org.junit.jupiter.api.io.TempDir
import kotlin.test.Test
import kotlin.test.assertEquals

class XmlTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `the fits of an XML file are read, and those that can't be are named`() {
        val file = dir.resolve("fits.xml").toFile()
        file.writeText(
            """
            <?xml version="1.0" ?>
            <fittings>
              <fitting name="Rifter fit">
                <description value=""/>
                <shipType value="Rifter"/>
                <hardware slot="low slot 0" type="Gyrostabilizer I"/>
                <hardware slot="hi slot 1" type="200mm AutoCannon I"/>
                <hardware qty="200" slot="cargo" type="EMP S"/>
              </fitting>
              <fitting name="Unknown ship fit">
                <shipType value="Unknown Ship"/>
                <hardware slot="low slot 0" type="Gyrostabilizer I"/>
              </fitting>
              <fitting name="Vexor fit">
                <shipType value="Vexor"/>
                <hardware qty="2" slot="drone bay" type="Warrior I"/>
              </fitting>
            </fittings>
            """.trimIndent()
        )
        IxlavikContext.eveData = testEveData
        val result = loadFitsFromXml(testEveData, file)

        // The fitting that couldn't be loaded still counts, so the count is 3 rather than 2.
        assertEquals(3, result.readFitsCount)
        assertEquals(listOf("Rifter fit", "Vexor fit"), result.fits.map { it.name })
        assertEquals(listOf(UnloadedFit("Unknown ship fit", "Unknown Ship")), result.unparsed)
    }
}
