/*
 * Defines the implant effects shown in the effect column and gathers them in ALL. Most are built
 * with fromOptionalProperty. Each of those pairs a property reader with a description, a formatter
 * for the absolute value and a text for when nothing matching is fitted. The microwarpdrive
 * capacitor need instead reuses CommonEffectSources.filteredCapacitorNeed. The four mindlink
 * sources come from one private builder and differ only by burst kind and filter.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.EveData
import eve.data.ModuleType
import eve.data.asPercentageWithPrecisionAtMost
import ixlavik.ui.fiteditor.effectcolumn.AppliedEffectSource.Companion.fromOptionalProperty

/**
 * The effects of implants shown in the effect column, besides the common ones.
 */
internal object ImplantEffectSources {

    /**
     * The radius is formatted as a distance by the formatter in its own file.
     */
    val AUTO_TARGETING_MISSILES_EXPLOSION_RADIUS = fromOptionalProperty(
        property = autoTargetingMissilesExplosionRadius,
        description = "auto-targeting missiles explosion radius",
        absoluteValue = ImplantEffectSourcesAutoTargetingMissilesExplosionRadiusFormat,
        missingText = "No auto-targeting missiles fitted",
    )

    val DEFENDER_MISSILE_VELOCITY = fromOptionalProperty(
        property = defenderMissileVelocity,
        description = "defender missile velocity",
        absoluteValue = ImplantEffectSourcesDefenderMissileVelocityFormat,
        missingText = "No defender missiles fitted",
    )

    val PROPMOD_SPEED_FACTOR_BONUS = fromOptionalProperty(
        property = propmodSpeedFactorBonus,
        description = "propulsion module velocity bonus",
        absoluteValue = ImplantEffectSourcesPropmodSpeedFactorBonusFormat,
        missingText = "No propulsion modules fitted",
    )

    /**
     * Unlike its neighbours, this reuses the shared filtered capacitor-need source, with
     * isMicrowarpdrive choosing the modules.
     */
    val MICROWARPDRIVE_CAPACITOR_NEED = CommonEffectSources.filteredCapacitorNeed(
        description = "capacitor need of microwarpdrives",
        missingText = "No microwarpdrives fitted",
        filter = isMicrowarpdrive
    )

    /**
     * A mindlink's bonus to the strength and duration of the command bursts [filter] accepts.
     */
    private fun mindlinkBonus(burstKind: String, filter: EveData.(ModuleType) -> Boolean) = fromOptionalProperty(
        property = { with(CommonEffectSources) { anyAffectedModuleProperty(it, filter) { module -> module.buffDuration } } },
        description = "$burstKind command burst strength and duration",
        absoluteValue = { value, withSign -> value.asPercentageWithPrecisionAtMost(1, withSign) },
        missingText = "No $burstKind command bursts fitted",
    )

    /**
     * Each mindlink source reads buffDuration of an affected command burst its filter accepts and
     * shows it as a percentage with at most one decimal. The kind string fills both texts, e.g.
     * "armor" gives "armor command burst strength and duration".
     */
    val MINDLINK_ARMOR_BONUS = mindlinkBonus("armor", isArmorCommandBurst)
    val MINDLINK_INFORMATION_BONUS = mindlinkBonus("information", isInformationCommandBurst)
    val MINDLINK_SHIELD_BONUS = mindlinkBonus("shield", isShieldCommandBurst)
    val MINDLINK_SKIRMISH_BONUS = mindlinkBonus("skirmish", isSkirmishCommandBurst)

    /**
     * Lists all eight sources above and must stay below them. Object properties initialize in
     * declaration order, so moving this up would fill the list with nulls.
     */
    val ALL = listOf(
        MINDLINK_ARMOR_BONUS, MINDLINK_INFORMATION_BONUS, MINDLINK_SHIELD_BONUS, MINDLINK_SKIRMISH_BONUS,
        PROPMOD_SPEED_FACTOR_BONUS, MICROWARPDRIVE_CAPACITOR_NEED,
        AUTO_TARGETING_MISSILES_EXPLOSION_RADIUS, DEFENDER_MISSILE_VELOCITY
    )

}
