/*
 * Reads fits from an XML fitting file with a SAX parser whose content handler is a FittingHandler;
 * once parsing returns, the handler's read count, fits and unparsed lists are copied into an
 * XmlFitsResult. parseFit builds one StoredFit from a fit's ship name and hardware entries. It
 * places each entry by its slot name into per-slot arrays or lists through addModule,
 * addSubsystem, addDrone and addCargo. If any entry can't be placed, or the subsystems don't suit
 * the ship, the whole fit is rejected.
 */
package ixlavik.formats

import eve.data.ChargeType
import eve.data.DroneType
import eve.data.EveData
import eve.data.ModuleSlotType
import eve.data.ModuleType
import eve.data.SubsystemType
import eve.data.utils.valueByEnum
import java.io.File
import javax.xml.parsers.SAXParserFactory
import kotlin.io.use
import kotlin.time.DurationUnit
import kotlin.time.measureTimedValue
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import ixlavik.storage.StoredFit
import ixlavik.ui.fiteditor.initialTacticalMode

/**
 * The fits read from an XML file: how many it holds, those that could be read, and those that couldn't.
 */
data class XmlFitsResult(val readFitsCount: Int, val fits: List<StoredFit>, val unparsed: List<UnloadedFit>)

/**
 * A fit of an XML file that couldn't be read.
 */
data class UnloadedFit(val name: String, val shipTypeName: String)

/**
 * Reads fits from an XML file.
 */
fun loadFitsFromXml(eveData: EveData, file: File): XmlFitsResult {
    val saxParserFactory = SAXParserFactory.newInstance()
    // Fit files need no external entities or DTDs
    saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    val xmlReader = saxParserFactory.newSAXParser().xmlReader
    val fittingHandler = FittingHandler(eveData)
    xmlReader.contentHandler = fittingHandler
    /**
     * The timing covers both the parse and the building of the result, and the handler's lists are
     * read only after parse has returned.
     */
    val xmlResult = measureTimedValue {
        // use closes the reader even when parse throws, and the exception still reaches the
        // caller.
        file.reader().use {
            xmlReader.parse(InputSource(it))
        }
        XmlFitsResult(fittingHandler.readFitsCount, fittingHandler.fits, fittingHandler.unparsed)
    }
    println("Reading fits from XML took ${xmlResult.duration.toString(DurationUnit.MILLISECONDS, 0)}")
    return xmlResult.value
}

/**
 * Returns null when the type or slot attribute is missing.
 */
internal fun Attributes.toHardware(): Hardware? {
    // Each ?: return null leaves toHardware itself. A missing qty gives a null quantity, but a qty
    // that isn't an integer, such as "2x", makes the whole result null.
    return Hardware(
        type = getValue("type") ?: return null,
        slot = getValue("slot") ?: return null,
        quantity = getValue("qty")?.let { it.toIntOrNull() ?: return null },
    )
}

internal fun parseFit(eveData: EveData, name: String, shipTypeName: String, hardwareList: List<Hardware>): StoredFit? {
    val shipType = eveData.shipTypeOrNull(shipTypeName) ?: return null

    val subsystems = mutableMapOf<SubsystemType.Kind, StoredFit.StoredSubsystem>()
    val slotsHigh = arrayOfNulls<StoredFit.StoredModule>(ModuleSlotType.HIGH.maxSlotCount)
    val slotsMedium = arrayOfNulls<StoredFit.StoredModule>(ModuleSlotType.MEDIUM.maxSlotCount)
    val slotsLow = arrayOfNulls<StoredFit.StoredModule>(ModuleSlotType.LOW.maxSlotCount)
    val slotsRig = arrayOfNulls<StoredFit.StoredModule>(ModuleSlotType.RIG.maxSlotCount)
    val droneBay = mutableListOf<StoredFit.StoredDroneGroup>()
    val cargo = mutableListOf<StoredFit.StoredCargoItem>()

    // Charges are gathered from the cargo entries before any module is placed, so a module can
    // find its charge whatever the order of the entries.
    val cargoCharges = hardwareList.mapNotNull {
        if (it.slot == "cargo") eveData.chargeTypeOrNull(it.type)
        else null
    }

    // all stops at the first entry that returns false, so one unplaceable entry, including an
    // unknown slot name, rejects the fit.
    val allPlaced = hardwareList.all { hardware ->
        val slotName = hardware.slot
        when {
            slotName.startsWith("hi slot") -> addModule(slotsHigh, eveData, cargoCharges, ModuleSlotType.HIGH, slotName, hardware.type)
            slotName.startsWith("med slot") -> addModule(slotsMedium, eveData, cargoCharges, ModuleSlotType.MEDIUM, slotName, hardware.type)
            slotName.startsWith("low slot") -> addModule(slotsLow, eveData, cargoCharges, ModuleSlotType.LOW, slotName, hardware.type)
            slotName.startsWith("rig slot") -> addModule(slotsRig, eveData, cargoCharges, ModuleSlotType.RIG, slotName, hardware.type)
            slotName.startsWith("subsystem slot") -> addSubsystem(subsystems, eveData, hardware.type)
            slotName == "drone bay" -> addDrone(droneBay, eveData, hardware.type, hardware.quantity)
            slotName == "cargo" -> addCargo(cargo, eveData, hardware.type, hardware.quantity)
            else -> false
        }
    }
    // Subsystem entries are required exactly when the ship uses subsystems: a subsystem on a
    // normal ship, or none on a subsystem ship, yields null.
    if (!allPlaced || subsystems.isNotEmpty() != shipType.usesSubsystems) {
        return null
    }

    // Every subsystem kind must be present, and a missing kind makes parseFit return null.
    val storedSubsystems = if (!shipType.usesSubsystems) null
    else valueByEnum<SubsystemType.Kind, StoredFit.StoredSubsystem> { kind -> subsystems[kind] ?: return null }

    return StoredFit(
        name = name,
        baseFitId = null,
        shipTypeId = shipType.itemId,
        selectedTacticalModeId = initialTacticalMode(shipType)?.let { StoredFit.StoredTacticalMode(it) },
        selectedSubsystems = storedSubsystems,
        highSlots = toModuleList(slotsHigh),
        mediumSlots = toModuleList(slotsMedium),
        lowSlots = toModuleList(slotsLow),
        rigSlots = toModuleList(slotsRig),
        droneBay = droneBay,
        cargo = cargo,
        fighterBay = emptyList(),
        light10 = emptyList(),
        light25 = emptyList(),
        light45 = emptyList(),
        heavy25 = emptyList(),
        heavy90 = emptyList(),
        heavy200 = emptyList(),
    )
}


private fun addModule(
    modules: Array<StoredFit.StoredModule?>,
    eveData: EveData, cargoCharges: List<ChargeType>,
    slotType: ModuleSlotType, slotName: String, typeName: String
): Boolean {
    // If the name isn't a module, the abyssal replacement is used, but only when it is a
    // ModuleType.
    val type = eveData.moduleTypeOrNull(typeName)
        ?: eveData.abyssalItemReplacement(typeName) as? ModuleType
        ?: return false
    if (type.slotType != slotType) return false
    // The index is the last word of the slot name: "med slot 3" gives 3, which must fall within
    // the slot type's maxSlotCount. A repeated index overwrites the earlier module.
    val index = slotName.substringAfterLast(" ").toIntOrNull() ?: return false
    if (index !in modules.indices) return false
    val state = type.importedState()
    // The first cargo charge the module can load is chosen, and several modules may share the same
    // charge.
    val charge = cargoCharges.find { type.canLoadCharge(it) }
    val attributes = importedExtraAttributes(type)
    modules[index] = StoredFit.StoredModule(
        typeId = type.itemId,
        enabled = true,
        state = state,
        chargeTypeId = charge?.itemId,
        chargeHardpoint = null,
        extraAttributes = attributes
    )
    return true
}


private fun addSubsystem(
    subsystems: MutableMap<SubsystemType.Kind, StoredFit.StoredSubsystem>,
    eveData: EveData,
    subsystemName: String
): Boolean {
    val subsystem = eveData.subsystemTypeOrNull(subsystemName) ?: return false
    // A second subsystem of the same kind replaces the first.
    subsystems[subsystem.kind] = StoredFit.StoredSubsystem(subsystem)
    return true
}

private fun addDrone(
    droneBay: MutableList<StoredFit.StoredDroneGroup>,
    eveData: EveData,
    droneName: String,
    quantity: Int?
): Boolean {
    // A drone entry with no quantity fails the whole fit.
    val quantity = quantity ?: return false
    val drone = eveData.droneTypeOrNull(droneName)
        ?: eveData.abyssalItemReplacement(droneName) as? DroneType
        ?: return false
    // Only the first drone group added is marked as selected.
    droneBay += StoredFit.StoredDroneGroup(
        typeId = drone.itemId,
        quantity = quantity,
        selected = droneBay.isEmpty(),
        mutatedAttributes = null
    )
    return true
}

private fun addCargo(
    cargo: MutableList<StoredFit.StoredCargoItem>,
    eveData: EveData,
    itemName: String,
    quantity: Int?
): Boolean {
    // Cargo entries also need a quantity.
    val quantity = quantity ?: return false
    val item = eveData.cargoItemTypeOrNull(itemName) ?: return false
    cargo += StoredFit.StoredCargoItem(
        typeId = item.itemId,
        quantity = quantity
    )
    return true
}

/**
 * Trailing empty slots are dropped but gaps are kept: [A, null, B, null] becomes [A, null, B].
 * With all slots empty, indexOfLast returns -1 and the list is empty.
 */
private fun toModuleList(modules: Array<StoredFit.StoredModule?>): List<StoredFit.StoredModule?> {
    val lastNonNull = modules.indexOfLast { it != null }
    return modules.asList().subList(0, lastNonNull + 1)
}
