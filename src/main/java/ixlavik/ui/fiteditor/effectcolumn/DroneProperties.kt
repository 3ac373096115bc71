/*
 * Turns drone group values into effect-column entries. DronePropertyEffectSource pairs a
 * composable getter, which reads one value from a drone group on the info's fit, with a formatter
 * that gets the value and whether it is drawn in a cell; a null at either step shows nothing.
 * DroneProperties builds one such source per shown quantity, mostly by wrapping the small
 * Drone…Source and …Format objects, and adds a table keyed by damage type and an ecmChance
 * factory.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.DamageType
import eve.data.asDamage
import eve.data.asHitpointsPerSecond
import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import java.util.Locale

/**
 * Shows one value of a drone group, on the fit of the [DroneGroupInfo]; nothing if the value is null.
 */
internal class DronePropertyEffectSource<T>(
    private val value: @Composable (Fit, DroneGroup) -> T?,
    description: String,
    private val formatValue: (T, Boolean) -> String?,
) : DisplayedEffectSource<DroneGroupInfo>(description) {

    /**
     * The getter runs first; a null value skips formatting, and a null formatted text becomes null
     * rather than missing text, since valueOr gets no fallback. So a zero bonus, whose formatter
     * returns null, produces no entry at all.
     */
    @Composable
    override fun valueOrMissingText(fit: Fit, affectingItemInfo: DroneGroupInfo, isCellDisplay: Boolean): ValueOrMissing? =
        value(fit, affectingItemInfo.droneGroup)?.let { formatValue(it, isCellDisplay) }.valueOr(null)

    companion object {
        // Adapts getters that return an AttributeProperty by reading its value, so a null property
        // or a null value both end as nothing shown.
        fun <T> fromProperty(
            property: @Composable (Fit, DroneGroup) -> AttributeProperty<T>?,
            description: String,
            formatValue: (T, Boolean) -> String?,
        ) = DronePropertyEffectSource({ fit, droneGroup -> property(fit, droneGroup)?.value }, description, formatValue)
    }

}


/**
 * The values of drone groups shown in the effect column.
 */
internal object DroneProperties {

    /**
     * The values here are already percentages: 25.0 becomes +25%, with up to one decimal outside a
     * cell and none in it, while 0.0 gives null, so an unchanged target shows nothing.
     */
    private val bonusText: (Double, Boolean) -> String? =
        { value, isCellDisplay -> value.asStandardPercentageNullIfZero(isCellDisplay, withSign = true) }

    /**
     * Chances are fractions from 0 to 1, so they are scaled by 100 first; unlike bonusText, a zero
     * chance still shows.
     */
    private val chanceText: (Double, Boolean) -> String? =
        { value, isCellDisplay -> (100 * value).asStandardPercentage(isCellDisplay) }

    private val hpRateText: (Double, Boolean) -> String? =
        { value, isCellDisplay -> value.asHitpointsPerSecond(isCellDisplay = isCellDisplay) }

    private val ehpRateText: (Double, Boolean) -> String? =
        { value, isCellDisplay -> value.asHitpointsPerSecond(asEffectiveHitPoints = true, isCellDisplay = isCellDisplay) }

    /**
     * Each bonus here is read as the group's property value and formatted by bonusText, so only
     * non-zero bonuses show, always with a sign.
     */
    val SIGNATURE_RADIUS_BONUS = DronePropertyEffectSource.fromProperty(
        { fit, droneGroup -> DroneSignatureRadiusBonusSource(fit, droneGroup) }, "target signature radius", bonusText
    )

    val SPEED_FACTOR_BONUS = DronePropertyEffectSource.fromProperty(
        { fit, droneGroup -> DroneSpeedFactorBonusSource(fit, droneGroup) }, "target velocity", bonusText
    )

    val TARGETING_RANGE_BONUS = DronePropertyEffectSource.fromProperty(
        { _, droneGroup -> droneGroup.targetingRangeBonus }, "target targeting range", bonusText
    )

    val SCAN_RESOLUTION_BONUS = DronePropertyEffectSource.fromProperty(
        { fit, droneGroup -> DroneScanResolutionBonusSource(fit, droneGroup) }, "target scan resolution", bonusText
    )

    val OPTIMAL_RANGE_BONUS = DronePropertyEffectSource.fromProperty(
        { fit, droneGroup -> DroneOptimalRangeBonusSource(fit, droneGroup) }, "target turret optimal range", bonusText
    )

    val FALLOFF_BONUS = DronePropertyEffectSource.fromProperty(
        { fit, droneGroup -> DroneFalloffBonusSource(fit, droneGroup) },
        "target turret falloff",
        bonusText
    )

    val TRACKING_SPEED_BONUS = DronePropertyEffectSource.fromProperty(
        { _, droneGroup -> droneGroup.trackingSpeedBonus }, "target turret tracking speed", bonusText
    )

    /**
     * Energy neutralized per second is a plain number, so the constructor is used directly; its
     * formatter never returns null, so zero still shows.
     */
    val ENERGY_NEUTRALIZED_PER_SECOND = DronePropertyEffectSource(
        { fit, droneGroup -> DroneEnergyNeutralizedPerSecondSource(fit, droneGroup) },
        "energy neutralized per second",
        DroneEnergyNeutralizedPerSecondFormat
    )

    val ENERGY_NEUTRALIZED = DronePropertyEffectSource.fromProperty(
        { fit, droneGroup -> DroneEnergyNeutralizedSource(fit, droneGroup) },
        "energy neutralized per drone per cycle",
        DroneEnergyNeutralizedFormat
    )

    val DURATION = DronePropertyEffectSource.fromProperty(
        { fit, droneGroup -> DroneDurationSource(fit, droneGroup) },
        "cycle duration",
        DroneDurationFormat
    )

    val ECM_STRENGTH = DronePropertyEffectSource.fromProperty(
        { fit, droneGroup -> DroneEcmStrengthSource(fit, droneGroup) },
        "ECM strength per drone",
        DroneEcmStrengthFormat
    )

    /**
     * The chance that the group jams sensors of the given strength.
     */
    fun ecmChance(sensorStrength: Int) = DronePropertyEffectSource(
        { fit, droneGroup ->
            DroneEcmStrengthSource(fit, droneGroup)?.let { jamChance(it.value, sensorStrength.toDouble(), droneGroup.size) }
        },
        "jam chance against sensor strength $sensorStrength",
        chanceText
    )

    /**
     * Unlike ecmChance, which sets the first sensor type's strength against a given number, this
     * uses the fit's own sensor type and strength through jamChance. For example, ECM strength 3
     * against sensor strength 12 with 2 drones gives 1 - 0.75^2 = 0.4375, shown as 43.75 percent.
     * Strength at or above the sensor strength is capped to certainty.
     */
    val JAM_CHANCE = DronePropertyEffectSource(
        { fit, droneGroup -> DroneJamChanceSource(fit, droneGroup) },
        "jam chance",
        chanceText
    )

    val SHIELD_HP_BOOST_RATE = DronePropertyEffectSource(
        { fit, droneGroup -> DroneShieldHpBoostRateSource(fit, droneGroup) },
        "shield HP boosted per second",
        { value, isCellDisplay -> DroneShieldHpBoostRateFormat(value, isCellDisplay) }
    )

    val SHIELD_EHP_BOOST_RATE = DronePropertyEffectSource(
        { fit, droneGroup -> DroneShieldEhpBoostRateSource(fit, droneGroup) },
        "shield EHP boosted per second",
        { value, isCellDisplay -> DroneShieldEhpBoostRateFormat(value, isCellDisplay) }
    )

    val ARMOR_HP_REPAIR_RATE = DronePropertyEffectSource(
        { _, droneGroup -> droneGroup.armorHpRepairedPerSecond }, "armor HP repaired per second", hpRateText
    )

    /**
     * Converts the armor HP rate to EHP with the armor defenses of the info's fit; a null rate
     * skips the conversion and shows nothing.
     */
    val ARMOR_EHP_REPAIR_RATE = DronePropertyEffectSource(
        { fit, droneGroup -> droneGroup.armorHpRepairedPerSecond?.let(fit.defenses.armor::toEhp) },
        "armor EHP repaired per second",
        ehpRateText
    )

    val STRUCTURE_HP_REPAIR_RATE = DronePropertyEffectSource(
        { _, droneGroup -> droneGroup.structureHpRepairedPerSecond }, "structure HP repaired per second", hpRateText
    )

    val STRUCTURE_EHP_REPAIR_RATE = DronePropertyEffectSource(
        { fit, droneGroup -> DroneStructureEhpRepairRateSource(fit, droneGroup) },
        "structure EHP repaired per second",
        ehpRateText
    )

    val MINING_INFO = DronePropertyEffectSource(
        { fit, droneGroup -> DroneMiningInfoSource(fit, droneGroup) },
        "mined per hour",
        { value, isCellDisplay -> DroneMiningInfoFormat(value, isCellDisplay) }
    )

    val MINING_RESIDUE = DronePropertyEffectSource(
        { fit, droneGroup -> DroneMiningResidueSource(fit, droneGroup) },
        "residue per hour",
        { value, isCellDisplay -> DroneMiningResidueFormat(value, isCellDisplay) }
    )

    val DPS = DronePropertyEffectSource(
        { fit, droneGroup -> DroneDpsSource(fit, droneGroup) },
        "damage per second",
        DroneDpsFormat
    )

    val VOLLEY = DronePropertyEffectSource(
        { _, droneGroup -> droneGroup.totalVolleyDamage },
        "volley damage",
        { value, isCellDisplay -> value.asDamage(isCellDisplay) }
    )

    /**
     * The share of each damage type in the damage of the drones.
     */
    val DAMAGE_TYPE_PROPORTIONS: ValueByEnum<DamageType, DronePropertyEffectSource<Double>> = valueByEnum { damageType ->
        DronePropertyEffectSource(
            { _, droneGroup ->
                val damage = droneGroup.damage
                // Each entry computes its type's share of the group's total damage. A zero total
                // gives null, which avoids dividing by zero and shows nothing. For example, 30 of
                // 120 total damage is 0.25, shown as 25%; a type that deals none yields 0.0, which
                // the formatter turns into null. The description lowercases the name with
                // Locale.ROOT, so it does not depend on the device locale.
                damage.values.sumOf { it.value }.takeIf { it > 0 }?.let { damage[damageType].value / it }
            },
            "${damageType.displayName.lowercase(Locale.ROOT)} damage",
            DroneDamageTypeProportionFormat
        )
    }

}
