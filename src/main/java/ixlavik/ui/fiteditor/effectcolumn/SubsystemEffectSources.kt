/*
 * Defines the subsystem bonuses shown in the effect column. SubsystemPropertyEffectSource reads
 * one property of the subsystem held in a SubsystemInfo, formats its value and hands the text to
 * valueOr(null). A second constructor accepts a formatter that takes only the value by wrapping it
 * so the display flag is dropped. SubsystemEffectSources builds one source per bonus, with the
 * percentage bonuses sharing percentageBonusText, and lists all twenty-six in ALL.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.asMultiplicationFactor
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Fit
import ixlavik.fitting.Subsystem

/**
 * Shows one property of a subsystem; nothing if the subsystem doesn't have it.
 */
internal class SubsystemPropertyEffectSource<T>(
    private val property: @Composable (Subsystem) -> AttributeProperty<T>?,
    description: String,
    private val formatValue: (T, Boolean) -> String?,
) : DisplayedEffectSource<SubsystemInfo>(description) {

    /**
     * Adapts a formatter that ignores isCellDisplay.
     */
    constructor(
        property: @Composable (Subsystem) -> AttributeProperty<T>?,
        description: String,
        formatValue: (T) -> String?,
    ) : this(property, description, { value: T, _: Boolean -> formatValue(value) })

    /**
     * With no property, formatValue is never called. A value that formats to null, such as a zero
     * percentage, reaches valueOr(null) the same way as a missing property.
     */
    @Composable
    override fun valueOrMissingText(fit: Fit, affectingItemInfo: SubsystemInfo, isCellDisplay: Boolean): ValueOrMissing? =
        property(affectingItemInfo.subsystem)?.let { formatValue(it.value, isCellDisplay) }.valueOr(null)

}


/**
 * The bonuses of subsystems shown in the effect column.
 */
internal object SubsystemEffectSources {

    /**
     * Shared by the percentage rows: the text is signed, and null when the bonus is zero, so a 0%
     * bonus is treated like a missing one. The cell flag is passed positionally.
     */
    private val percentageBonusText: (Double, Boolean) -> String? =
        { value, isCellDisplay -> value.asStandardPercentageNullIfZero(isCellDisplay, withSign = true) }

    /**
     * Flat and percentage power output share the description. ALL lists the flat one first, so a
     * subsystem with both shows the flat bonus in its cell.
     */
    val POWER_OUTPUT_FLAT_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesPowerOutputFlatBonusProperty(it) },
        "power output",
        SubsystemEffectSourcesPowerOutputFlatBonusFormat
    )
    /**
     * The percentage variant shows the bonus with its sign through the shared percentage text.
     */
    val POWER_OUTPUT_PCT_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesPowerOutputPctBonusProperty(it) }, "power output", percentageBonusText
    )
    /**
     * The property reader is passed as a value here rather than wrapped in a lambda. Both forms
     * fill the same composable property parameter.
     */
    val CPU_OUTPUT_FLAT_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCpuOutputFlatBonusProperty, "cpu output", SubsystemEffectSourcesCpuOutputFlatBonusFormat
    )
    val CPU_OUTPUT_PCT_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCpuOutputPctBonusProperty, "cpu output", percentageBonusText
    )
    /**
     * Capacitor, armor, cargo and drone rows are flat bonuses, each with its own formatter.
     */
    val CAPACITOR_CAPACITY_FLAT_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCapacitorCapacityFlatBonusProperty,
        "capacitor capacity",
        SubsystemEffectSourcesCapacitorCapacityFlatBonusFormat
    )
    val ARMOR_HITPOINTS_FLAT_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesArmorHitpointsFlatBonusProperty,
        "armor HP",
        SubsystemEffectSourcesArmorHitpointsFlatBonusFormat
    )
    val CARGO_CAPACITY_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCargoCapacityBonusProperty,
        "cargo capacity",
        SubsystemEffectSourcesCargoCapacityBonusFormat
    )
    val DRONE_BANDWIDTH_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesDroneBandwidthBonusProperty,
        "drone bandwidth",
        SubsystemEffectSourcesDroneBandwidthBonusFormat
    )
    val DRONE_CAPACITY_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesDroneCapacityBonusProperty(it) },
        "drone capacity",
        SubsystemEffectSourcesDroneCapacityBonusFormat
    )
    /**
     * Targeting range and max locked targets use their own formatters rather than the shared
     * percentage text.
     */
    val MAX_TARGETING_RANGE_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesMaxTargetingRangeBonusProperty(it) },
        "targeting range",
        SubsystemEffectSourcesMaxTargetingRangeBonusFormat
    )
    val MAX_LOCKED_TARGET_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesMaxLockedTargetBonusProperty(it) },
        "max. locked targets",
        SubsystemEffectSourcesMaxLockedTargetBonusFormat
    )
    /**
     * The one-argument lambda selects the secondary constructor, so the display flag is dropped.
     * The value is shown as a signed multiplication factor.
     */
    val INERTIA_MODIFIER_PENALTY = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesInertiaModifierPenaltyProperty(it) },
        "inertia modifier",
        { value: Double -> value.asMultiplicationFactor(withSign = true) }
    )
    /**
     * Reactivation delay uses its own formatter and a property reader passed as a value.
     */
    val CLOAK_REACTIVATION_DELAY = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCloakReactivationDelayProperty,
        "cloak reactivation delay",
        SubsystemEffectSourcesCloakReactivationDelayFormat
    )
    /**
     * Every row from here to the end uses percentageBonusText except the cloaking device CPU need
     * row.
     */
    val COMMAND_BURST_RANGE_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCommandBurstRangeBonusProperty, "command burst range", percentageBonusText
    )
    val INTERDICTION_NULLIFIER_DURATION_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesInterdictionNullifierDurationBonusProperty(it) },
        "interdiction nullifier duration",
        percentageBonusText
    )
    /**
     * Penalty reductions use the same signed percentage. The sign comes from the stored value, not
     * from the word reduction.
     */
    val REDUCTION_IN_ARMOR_PLATE_MASS_PENALTY = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInArmorPlateMassPenaltyProperty(it) },
        "armor plate mass penalty",
        percentageBonusText
    )
    /**
     * The only row in this stretch with its own formatter instead of the shared percentage text.
     */
    val REDUCTION_IN_CLOAK_CPU_NEED = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInCloakCpuNeedProperty(it) },
        "cloaking device cpu need",
        SubsystemEffectSourcesReductionInCloakCpuNeedFormat
    )
    val REDUCTION_IN_COMMAND_BURST_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInCommandBurstFittingProperty(it) },
        "command burst fitting",
        percentageBonusText
    )
    val REDUCTION_IN_FITTING_NEUTS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInFittingNeutsProperty(it) }, "energy neutralizer fitting", percentageBonusText
    )
    val REDUCTION_IN_INTERDICTION_NULLIFIER_MAX_TARGETING_RANGE_PENALTY = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInInterdictionNullifierMaxTargetingRangePenaltyProperty(it) },
        "interdiction nullifier targeting range penalty",
        percentageBonusText
    )
    val REDUCTION_IN_INTERDICTION_NULLIFIER_REACTIVATION_DELAY = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInInterdictionNullifierReactivationDelayProperty(it) },
        "interdiction nullifier reactivation delay",
        percentageBonusText
    )
    val REDUCTION_IN_MEDIUM_ENERGY_TURRET_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInMediumEnergyTurretFittingProperty(it) },
        "medium energy turret fitting",
        percentageBonusText
    )
    val REDUCTION_IN_MEDIUM_HYBRID_TURRET_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInMediumHybridTurretFittingProperty(it) },
        "medium hybrid turret fitting",
        percentageBonusText
    )
    val REDUCTION_IN_MEDIUM_PROJECTILE_TURRET_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInMediumProjectileTurretFittingProperty(it) },
        "medium projectile turret fitting",
        percentageBonusText
    )
    val REDUCTION_IN_MEDIUM_LAUNCHER_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInMediumLauncherFittingProperty(it) },
        "medium launcher fitting",
        percentageBonusText
    )
    /**
     * The last of the twenty-six bonuses, all of which ALL lists. ALL is declared after them so
     * each entry is already initialized when the list is built.
     */
    val REDUCTION_IN_MED_REMOTE_ARMOR_REPAIRER_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesReductionInMedRemoteArmorRepairerFittingProperty(it) },
        "medium remote armor repairer fitting",
        percentageBonusText
    )

    /**
     * The bonuses in the order they are shown; a subsystem's cell shows the first one it has.
     */
    val ALL = listOf(
        POWER_OUTPUT_FLAT_BONUS, POWER_OUTPUT_PCT_BONUS, CPU_OUTPUT_FLAT_BONUS, CPU_OUTPUT_PCT_BONUS,
        CAPACITOR_CAPACITY_FLAT_BONUS, ARMOR_HITPOINTS_FLAT_BONUS, CARGO_CAPACITY_BONUS,
        DRONE_BANDWIDTH_BONUS, DRONE_CAPACITY_BONUS, MAX_TARGETING_RANGE_BONUS, MAX_LOCKED_TARGET_BONUS,
        INERTIA_MODIFIER_PENALTY, CLOAK_REACTIVATION_DELAY, COMMAND_BURST_RANGE_BONUS, INTERDICTION_NULLIFIER_DURATION_BONUS,
        REDUCTION_IN_ARMOR_PLATE_MASS_PENALTY, REDUCTION_IN_CLOAK_CPU_NEED, REDUCTION_IN_COMMAND_BURST_FITTING,
        REDUCTION_IN_FITTING_NEUTS, REDUCTION_IN_INTERDICTION_NULLIFIER_MAX_TARGETING_RANGE_PENALTY,
        REDUCTION_IN_INTERDICTION_NULLIFIER_REACTIVATION_DELAY, REDUCTION_IN_MEDIUM_ENERGY_TURRET_FITTING,
        REDUCTION_IN_MEDIUM_HYBRID_TURRET_FITTING, REDUCTION_IN_MEDIUM_PROJECTILE_TURRET_FITTING,
        REDUCTION_IN_MEDIUM_LAUNCHER_FITTING, REDUCTION_IN_MED_REMOTE_ARMOR_REPAIRER_FITTING
    )

}
