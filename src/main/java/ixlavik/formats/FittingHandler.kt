/*
 * Collects fittings from SAX parser events. startElement gathers the current fitting's name, ship
 * type and hardware into shared fields. endElement then passes them to parseFit, putting results
 * in fits and failures in unparsed. The fields are reset between fittings.
 */
package ixlavik.formats

import eve.data.EveData

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

import ixlavik.storage.StoredFit
import ixlavik.utils.addNotNull

class FittingHandler(private val eveData: EveData) : DefaultHandler() {
    /**
     * Counts every closed fitting, including those skipped for a missing name or ship type, so it
     * can exceed fits plus unparsed.
     */
    var readFitsCount = 0
        private set
    val fits = mutableListOf<StoredFit>()
    val unparsed = mutableListOf<UnloadedFit>()

    private var name: String? = null
    private var shipTypeName: String? = null
    private val hardwareList = mutableListOf<Hardware>()

    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        when (qName) {
            "fitting" -> {
                // Each fitting starts empty, also after one skipped for a missing name or ship type
                name = attributes.getValue("name")
                shipTypeName = null
                hardwareList.clear()
            }
            "shipType" -> shipTypeName = attributes.getValue("value")

            "hardware" -> hardwareList.addNotNull(attributes.toHardware())
        }
    }

    override fun endElement(uri: String, localName: String, qName: String) {
        if (qName == "fitting") {
            readFitsCount++
            val name = name ?: return
            val shipTypeName = shipTypeName ?: return
            val fit = parseFit(eveData, name, shipTypeName, hardwareList)
            if (fit == null) {
                unparsed += UnloadedFit(name, shipTypeName)
            } else {
                fits += fit
            }


            // Clearing here keeps one fitting's data from leaking into the next.
            this.name = null
            this.shipTypeName = null
            hardwareList.clear()
        }
    }
}
