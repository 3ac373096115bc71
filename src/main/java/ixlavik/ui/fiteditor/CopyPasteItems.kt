/*
 * Converts fitting items to clipboard text and back. Plain items are written as their type name,
 * counted items as "<amount>x <name>", and mutated drones and modules as a multi-line EFT mutation
 * descriptor. When reading, the format is chosen by whether the trimmed text spans several lines.
 * Parsers look names up in EveData and return null when a name, mutaplasmid or descriptor is not
 * found. In-game item links take a separate path: they are resolved on the IO dispatcher through
 * the dogma API and return a Deferred result.
 */
package ixlavik.ui.fiteditor

import eve.data.BoosterType
import eve.data.ChargeType
import eve.data.DroneType
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ImplantType
import eve.data.ModuleType
import eve.data.SubsystemType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import ixlavik.esi.dogmaApi
import ixlavik.esi.getMutatedType
import ixlavik.fitting.Booster
import ixlavik.fitting.CargoItem
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Implant
import ixlavik.fitting.Subsystem
import ixlavik.formats.EftMutationDescriptor
import ixlavik.formats.toEftMutationDescriptor

fun Booster.clipboardText(): String = type.name
fun EveData.boosterFromClipboardText(text: String): BoosterType? =
    boosterTypeOrNull(text.parseName())

fun Implant.clipboardText(): String = type.name
fun EveData.implantFromClipboardText(text: String): ImplantType? =
    implantTypeOrNull(text.parseName())

fun CargoItem.clipboardText(): String =
    clipboardText(type.name, amount)

/**
 * Returns the type together with the parsed amount, which is null when the text has no numeric
 * prefix; for example, "5x Foo" yields Foo with 5.
 */
fun EveData.cargoItemFromClipboardText(text: String): Pair<EveItemType, Int?>? {
    val (itemName, amount) = text.parseAmountAndName()
    return cargoItemTypeOrNull(itemName)?.let { itemType -> itemType to amount }
}

/**
 * Throws for an item without a mutation, so callers check the mutation first. If there are no
 * mutated attributes, the descriptor gets an empty attribute list.
 */
private fun EveItemType.eftDescriptor(): EftMutationDescriptor {
    val mutation = this.mutation ?: throw IllegalArgumentException("$this is not a mutated item")
    return EftMutationDescriptor(
        baseTypeName = mutation.baseType.name,
        mutaplasmidName = mutation.mutaplasmid.name,
        attributeNamesAndValues = mutatedAttributesAndValues().orEmpty()
            .map { (attribute, value) -> attribute.name to value }
    )
}

/**
 * Unmutated groups are written as "<size>x <name>". Mutated groups are written as descriptor text,
 * which carries no group size.
 */
fun DroneGroup.clipboardText(): String =
    type.mutation.let {
        if (it == null) {
            clipboardText(type.name, size)
        } else {
            type.eftDescriptor().toString()
        }
    }

/**
 * Single-line text is read as a name with an optional amount; any other text must parse as a
 * mutation descriptor. A mutated drone always comes back with amount 1.
 */
fun EveData.droneGroupFromClipboardText(text: String): Pair<DroneType, Int?>? {
    val trimmed = text.trim()
    if (trimmed.indexOfAny(charArrayOf('\r', '\n')) == -1) {
        val (droneName, amount) = trimmed.parseAmountAndName()
        return droneTypeOrNull(droneName)?.let { type -> type to amount }
    }
    val descriptor = text.toEftMutationDescriptor() ?: return null
    val baseDrone = droneTypeOrNull(descriptor.baseTypeName) ?: return null
    val mutaplasmid = mutaplasmidOrNull(descriptor.mutaplasmidName) ?: return null
    // Attribute names that EveData does not know are dropped instead of failing the whole paste.
    val attributeValues = descriptor.attributeNamesAndValues
        .mapNotNull { (attrName, value) -> attributes[attrName]?.let { attribute -> attribute to value } }
        .toMap()
    return baseDrone.mutated(this, mutaplasmid, defaultMutatedName(baseDrone, mutaplasmid), attributeValues) to 1
}

/**
 * repModule must be non-null here. Only a MultiModuleSlot gets a count prefix.
 */
fun ModuleSlotGroup.clipboardText(): String =
    repModule!!.type.let { moduleType ->
        if (moduleType.mutation == null) {
            if (this is MultiModuleSlot) clipboardText(moduleType.name, slotCount) else moduleType.name
        } else {
            moduleType.eftDescriptor().toString()
        }
    }

fun EveData.moduleFromClipboardText(text: String): ModuleType? {
    val trimmed = text.trim()
    if (trimmed.indexOfAny(charArrayOf('\r', '\n')) == -1) {
        // Any "<n>x " prefix is discarded, because a module paste yields a single type.
        val moduleName = trimmed.parseName()
        return moduleTypeOrNull(moduleName)
    }
    val descriptor = text.toEftMutationDescriptor() ?: return null
    val baseModule = moduleTypeOrNull(descriptor.baseTypeName) ?: return null
    val mutaplasmid = mutaplasmidOrNull(descriptor.mutaplasmidName) ?: return null
    val attributeValues = descriptor.attributeNamesAndValues
        .mapNotNull { (attrName, value) -> attributes[attrName]?.let { attribute -> attribute to value } }
        .toMap()
    return baseModule.mutated(this, mutaplasmid, defaultMutatedName(baseModule, mutaplasmid), attributeValues)
}

/**
 * Captures the type id and the item id from a showinfo link; the link's visible text is ignored.
 */
private val DynamicItemRegex = Regex("""<url=showinfo:(\d+)//(\d+)>.+</url>""")
const val AmountSeparator = "x "

/**
 * Parses an in-game item link and asynchronously fetches the mutated item type it refers to.
 */
private fun <T> EveData.dynamicItemFromClipboardText(
    text: String,
    transform: (EveItemType) -> T?
): Deferred<T?>? {
    // Returns null right away when the text has no link or its ids do not fit Int and Long.
    // Otherwise the Deferred can still complete with null if the lookup finds nothing or transform
    // rejects the type.
    val match = DynamicItemRegex.find(text) ?: return null
    val (typeId, itemId) = match.destructured
    val typeIdInt = typeId.toIntOrNull() ?: return null
    val itemIdLong = itemId.toLongOrNull() ?: return null
    return CoroutineScope(Dispatchers.IO).async {
        dogmaApi.getMutatedType(this@dynamicItemFromClipboardText, typeIdInt, itemIdLong)?.let(transform)
    }
}

fun EveData.dynamicModuleFromClipboardText(text: String): Deferred<ModuleType?>? =
    dynamicItemFromClipboardText(text) { it as? ModuleType }

/**
 * A drone read from a link carries no amount, so null is paired with it.
 */
fun EveData.dynamicDroneFromClipboardText(text: String): Deferred<Pair<DroneType, Int?>?>? =
    dynamicItemFromClipboardText(text) {
        if (it is DroneType) {
            Pair<DroneType, Int?>(it, null)
        } else {
            null
        }
    }

fun ChargeType.clipboardText(): String = name
fun EveData.chargeFromClipboardText(text: String): ChargeType? =
    chargeTypeOrNull(text.parseName())

fun Subsystem.clipboardText(): String = type.name
fun EveData.subsystemFromClipboardText(text: String): SubsystemType? =
    subsystemTypeOrNull(text.parseName())

private fun clipboardText(itemName: String, amount: Int): String = "${amount}$AmountSeparator$itemName"
/**
 * A prefix counts only if it parses as an Int. "3x Hobgoblin" gives pos 1, amount 3 and the name
 * "Hobgoblin", while "Foo x Bar" keeps the whole text as the name, with a null amount.
 */
private fun String.parseAmountAndName(): Pair<String, Int?> {
    val pos = indexOf(AmountSeparator)
    val amount = if (pos == -1) null else substring(0, pos).toIntOrNull()
    val itemName = if (amount == null) this else substring(pos + AmountSeparator.length)
    return itemName to amount
}
/**
 * Name-only lookups accept an amount prefix and ignore it.
 */
private fun String.parseName(): String =
    parseAmountAndName().first
