package ixlavik.fitting

import eve.data.Attribute
import eve.data.AttributeModifier.Operation
import eve.data.typeid.GROUP_ECM
import eve.data.typeid.GROUP_PROPULSION_MODULE
import eve.data.typeid.GROUP_SENSOR_DAMPENER
import eve.data.typeid.GROUP_STASIS_WEB
import eve.data.typeid.GROUP_TARGET_PAINTER
import eve.data.typeid.GROUP_WARP_SCRAMBLER
import eve.data.typeid.GROUP_WEAPON_DISRUPTOR


/**
 * The warfare buffs of the command bursts affecting a fit: its own active ones and those of the fits it has command
 * effects from. Each is a percentage by which the buff changes the attributes it applies to; of the bursts giving the
 * same buff, only the strongest counts.
 */
class WarfareBuffs internal constructor(override val fit: Fit) : FitItem(null) {

    /**
     * getValue throws for an id missing from WARFARE_BUFFS, so every id below needs an entry
     * there.
     */
    private fun buff(id: Int): AttributeProperty<Double> = buffProperty(WARFARE_BUFFS.getValue(id))

    /**
     * The cast relies on each buff attribute holding a Double, as its 0.0 default does.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun buffProperty(buff: WarfareBuff) = property(buff.attribute) as AttributeProperty<Double>

    /**
     * These are resolved when the fit builds its WarfareBuffs, so an unknown id fails at that
     * point.
     */
    val shieldResistanceBonus = buff(10)
    val shieldBoosterBonus = buff(11)
    val shieldHpBonus = buff(12)
    val armorResistanceBonus = buff(13)
    val armorRepairerBonus = buff(14)
    val armorHpBonus = buff(15)
    val scanResolutionBonus = buff(16)
    val electronicWarfareBonus = buff(17)
    val sensorStrengthBonus = buff(18)
    val electronicWarfareResistanceBonus = buff(19)
    val signatureRadiusBonus = buff(20)
    val tackleRangeBonus = buff(21)
    val speedFactorBonus = buff(22)
    val miningRangeBonus = buff(23)
    val miningCycleBonus = buff(24)
    val crystalVolatilityBonus = buff(25)
    val targetingRangeBonus = buff(26)
    val agilityBonus = buff(60)

}


/**
 * A warfare buff, by its EVE id: what it applies to. EVE keeps the buffs apart from the attributes; here each has an
 * attribute of its own (with the negated id), whose assigned value is the buff's, the greatest if [highIsGood].
 */
internal class WarfareBuff(val id: Int, highIsGood: Boolean, val targets: List<BuffTarget>) {
    /**
     * The negated id keeps these attributes apart from the game's own. Their 0.0 default means an
     * unbuffed attribute changes by 0%.
     */
    val attribute = Attribute(id = -id, name = "warfareBuff$id", defaultValue = 0.0, isStackable = true, highIsGood = highIsGood) { it }
}


/**
 * The attributes of the items [items] selects that a buff changes.
 */
internal class BuffTarget(val items: IndexBuilder.() -> List<FitItem>, vararg val attributes: String)


// Shield Operation, Capital Shield Operation, Shield Emission Systems, Capital Shield Emission Systems
internal val SHIELD_BOOSTING_SKILL_IDS = listOf(3416, 21802, 3422, 24571)
// Repair Systems, Capital Repair Systems, Remote Armor Repair Systems, Capital Remote Armor Repair Systems
private val ARMOR_REPAIRING_SKILL_IDS = listOf(3393, 21803, 16069, 24568)
// Mining, Ice Harvesting, Gas Cloud Harvesting
private val MINING_SKILL_IDS = listOf(3386, 16281, 25544)
// ECM, Sensor Dampener, Weapon Disruptor, Target Painter
private val ELECTRONIC_WARFARE_GROUP_IDS = listOf(GROUP_ECM, GROUP_SENSOR_DAMPENER, GROUP_WEAPON_DISRUPTOR, GROUP_TARGET_PAINTER)
// Warp Scrambler, Stasis Web
private val TACKLE_GROUP_IDS = listOf(GROUP_WARP_SCRAMBLER, GROUP_STASIS_WEB)
// Mining Crystal, Mercoxit Mining Crystal
private val MINING_CRYSTAL_GROUP_IDS = listOf(482, 663)

/**
 * Selectors run on the IndexBuilder when buffs are added, so they see the fit's items at that
 * moment.
 */
private val SHIP: IndexBuilder.() -> List<FitItem> = { listOf(fit.ship) }

/**
 * A module matches if it requires any one of the skills; other items never match.
 */
private fun modulesRequiring(skillIds: List<Int>): IndexBuilder.() -> List<FitItem> =
    { shipItems.filter { item -> (item is Module) && skillIds.any(item::requiresSkill) } }

/**
 * An item with no type has a null group, which is in no list, so it is skipped.
 */
private fun itemsOfGroups(groupIds: List<Int>): IndexBuilder.() -> List<FitItem> =
    { shipItems.filter { it.itemType?.groupId in groupIds } }

/**
 * E.g. "scanRadarStrength". Buff 17 targets the same names with a "Bonus" suffix.
 */
private val SENSOR_STRENGTHS = listOf("Radar", "Ladar", "Magnetometric", "Gravimetric").map { "scan${it}Strength" }

/**
 * The warfare buffs, by id, with what they change.
 */
private val WARFARE_BUFFS: Map<Int, WarfareBuff> = listOf(
    WarfareBuff(10, false, listOf(BuffTarget(SHIP, *resonanceAttributes("shield").toTypedArray()))),
    WarfareBuff(11, false, listOf(BuffTarget(modulesRequiring(SHIELD_BOOSTING_SKILL_IDS), "capacitorNeed", "duration"))),
    WarfareBuff(12, true, listOf(BuffTarget(SHIP, "shieldCapacity"))),
    WarfareBuff(13, false, listOf(BuffTarget(SHIP, *resonanceAttributes("armor").toTypedArray()))),
    WarfareBuff(14, false, listOf(BuffTarget(modulesRequiring(ARMOR_REPAIRING_SKILL_IDS), "capacitorNeed", "duration"))),
    WarfareBuff(15, true, listOf(BuffTarget(SHIP, "armorHP"))),
    WarfareBuff(16, true, listOf(BuffTarget(SHIP, "scanResolution"))),
    WarfareBuff(17, true, listOf(BuffTarget(itemsOfGroups(ELECTRONIC_WARFARE_GROUP_IDS),
        "maxRange", "falloffEffectiveness", *SENSOR_STRENGTHS.map { "${it}Bonus" }.toTypedArray(), "maxTargetRangeBonus",
        "scanResolutionBonus", "maxRangeBonus", "falloffBonus", "trackingSpeedBonus", "missileVelocityBonus",
        "explosionDelayBonus", "aoeVelocityBonus", "aoeCloudSizeBonus", "signatureRadiusBonus"))),
    WarfareBuff(18, true, listOf(BuffTarget(SHIP, *SENSOR_STRENGTHS.toTypedArray()))),
    WarfareBuff(19, false, listOf(BuffTarget(SHIP, "sensorDampenerResistance", "weaponDisruptionResistance"))),
    WarfareBuff(20, false, listOf(BuffTarget(SHIP, "signatureRadius"))),
    WarfareBuff(21, true, listOf(BuffTarget(itemsOfGroups(TACKLE_GROUP_IDS), "maxRange"))),
    WarfareBuff(22, true, listOf(BuffTarget(itemsOfGroups(listOf(GROUP_PROPULSION_MODULE)), "speedFactor"))),
    WarfareBuff(23, true, listOf(BuffTarget(modulesRequiring(MINING_SKILL_IDS), "maxRange"))),
    WarfareBuff(24, false, listOf(BuffTarget(modulesRequiring(MINING_SKILL_IDS), "capacitorNeed", "duration"))),
    WarfareBuff(25, false, listOf(BuffTarget(itemsOfGroups(MINING_CRYSTAL_GROUP_IDS), "crystalVolatilityChance"))),
    WarfareBuff(26, true, listOf(BuffTarget(SHIP, "maxTargetRange"))),
    WarfareBuff(60, false, listOf(BuffTarget(SHIP, "agility")))
).associateBy { it.id }


/**
 * Whether the module is an active command burst.
 */
private fun Module.isActiveCommandBurst() =
    effects.any { it.name.startsWith("moduleBonusWarfareLink") && isEffectActive(it) }


/**
 * Adds the modifiers of the warfare buffs of the command bursts affecting the fit: each burst with a charge assigns
 * the buffs its charge names their values, and each buff given changes the attributes it applies to by its value
 * percent. The items without the attribute are left alone, except the ship.
 */
internal fun IndexBuilder.addWarfareBuffs() {
    val buffs = fit.warfareBuffs
    val attributes = fit.eveData.attributes
    // Bursts come from the fit itself and from every fit it has command effects from. Only active
    // warfare links count.
    val bursts = (fit.modules.all + fit.commandEffects.flatMap { it.source.modules.all }).filter { it.isActiveCommandBurst() }
    // As a set, each buff's target modifiers are added once, however many bursts give it.
    val givenBuffs = mutableSetOf<WarfareBuff>()
    for (burst in bursts) {
        // A burst without a charge gives no buffs.
        val charge = burst.loadedCharge ?: continue
        // A charge names up to four buffs in warfareBuff1ID to warfareBuff4ID. A missing attribute
        // or an unknown id is skipped.
        for (n in 1..4) {
            val buffId = attributes["warfareBuff${n}ID"]?.let { charge.type.attributeValues[it] } ?: continue
            val buff = WARFARE_BUFFS[buffId.toInt()] ?: continue
            // The value is read from the burst's warfareBuffNValue, not from the charge.
            add(buffs, buff.attribute, burst, Operation.POST_ASSIGN) { burst.value("warfareBuff${n}Value") }
            givenBuffs.add(buff)
        }
    }
    // This runs after every burst has assigned its values, so each target modifier reads the buff
    // attribute's resulting value.
    for (buff in givenBuffs) {
        for (target in buff.targets) {
            for (item in target.items(this)) {
                for (attributeName in target.attributes) {
                    // The ship is changed even without the attribute; other items are changed only
                    // if their type has it.
                    val attribute = attributes[attributeName]?.takeIf { (item is Ship) || (item.itemType?.hasAttribute(it) == true) }
                        ?: continue
                    // E.g. a buff value of -10 lowers agility 3.0 to 2.7.
                    add(item, attribute, buffs, Operation.ADD_PERCENT) { buffs.buffProperty(buff).doubleValue }
                }
            }
        }
    }
}
