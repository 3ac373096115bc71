package eve.data.typeid

import eve.data.EveData
import eve.data.EveItemType


/**
 * The name prefixes of the empire navies' faction items.
 */
private val EMPIRE_NAVY_PREFIXES = listOf("Caldari Navy ", "Federation Navy ", "Imperial Navy ", "Republic Fleet ")

/**
 * The name prefixes of the lower tier of the pirate factions' items (the upper tier: Dread Guristas, Domination,
 * Dark Blood, True Sansha, Shadow Serpentis).
 */
private val LOW_TIER_PIRATE_PREFIXES = listOf("Guristas ", "Arch Angel ", "Blood ", "Sansha ", "Serpentis ")

fun EveData.isTech1(itemType: EveItemType) = itemType.metaGroupId == metaGroups.tech1.id

fun EveData.isTech2(itemType: EveItemType) = itemType.metaGroupId == metaGroups.tech2.id

fun EveData.isFaction(itemType: EveItemType) = itemType.metaGroupId == metaGroups.faction.id

/**
 * The trailing space in each prefix makes it match a whole word only.
 */
fun EveData.isEmpireNavyFactionItem(itemType: EveItemType) =
    isFaction(itemType) && EMPIRE_NAVY_PREFIXES.any { itemType.name.startsWith(it) }

/**
 * Upper tier names like "Dark Blood " or "True Sansha " don't start with these prefixes, so they
 * are excluded.
 */
fun EveData.isLowTierPirateFactionItem(itemType: EveItemType) =
    isFaction(itemType) && LOW_TIER_PIRATE_PREFIXES.any { itemType.name.startsWith(it) }
