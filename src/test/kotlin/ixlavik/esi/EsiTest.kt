/*
 * Checks that dogmaApi.getMutatedType reads a mutated item through the URL in the ixlavik.esiUrl
 * system property. Here that URL points at a service whose data comes from a JSON file. The call
 * builds a ModuleType whose mutation holds the source type, the mutaplasmid and only the changed
 * attribute values.
 */
package ixlavik.esi

import eve.data.EveData
import eve.data.ModuleType
import java.io.File
import standin.EveSsoAndEsiStandIn
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class EsiTest {
    @Test
    fun `a mutated item is read from ESI's dynamic items and made from its source type and mutaplasmid`() {
        val eveData = EveData.loadStandard()
        EveSsoAndEsiStandIn(File("stubs/standin/eve-characters-and-items.json"), 0).use { standIn ->
            System.setProperty("ixlavik.esiUrl", standIn.url)
            val web = dogmaApi.getMutatedType(eveData, 47702, 1040000000001) as ModuleType
            val mutation = web.mutation!!
            assertEquals(listOf("Abyssal Stasis Webifier", "Stasis Webifier II", "Decayed Stasis Webifier Mutaplasmid"),
                listOf(web.name, mutation.baseType.name, mutation.mutaplasmid.name))
            // Only the values that differ from the source type's are mutated
            assertEquals(
                mapOf("speedFactor" to -64.2, "cpu" to 27.5, "maxRange" to 11250.0),
                mutation.mutatedAttributesAndValues().associate { (attribute, value) -> attribute.name to value }
            )
            // The mutated value also appears in the item's own attribute values, not only in its
            // mutation.
            assertEquals(-64.2, web.attributeValues[eveData.attributes["speedFactor"]!!])

            // With the same first number and 1 as the last argument, the call gives null rather
            // than throwing.
            assertNull(dogmaApi.getMutatedType(eveData, 47702, 1))
        }
    }
}
