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

    @Composable
    override fun valueOrMissingText(fit: Fit, affectingItemInfo: SubsystemInfo, isCellDisplay: Boolean): ValueOrMissing? =
        property(affectingItemInfo.subsystem)?.let { formatValue(it.value, isCellDisplay) }.valueOr(null)

}


/**
 * The bonuses of subsystems shown in the effect column.
 */
internal object SubsystemEffectSources {

    private val percentageBonusText: (Double, Boolean) -> String? =
        { value, isCellDisplay -> value.asStandardPercentageNullIfZero(isCellDisplay, withSign = true) }

    val POWER_OUTPUT_FLAT_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesPOWEROUTPUTFLATBONUSClosure(it) },
        "power output",
        SubsystemEffectSourcesPOWEROUTPUTFLATBONUSClosure2
    )
    val POWER_OUTPUT_PCT_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesPOWEROUTPUTPCTBONUSClosure(it) }, "power output", percentageBonusText
    )
    val CPU_OUTPUT_FLAT_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCPUOUTPUTFLATBONUSClosure, "cpu output", SubsystemEffectSourcesCPUOUTPUTFLATBONUSClosure2
    )
    val CPU_OUTPUT_PCT_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCPUOUTPUTPCTBONUSClosure, "cpu output", percentageBonusText
    )
    val CAPACITOR_CAPACITY_FLAT_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCAPACITORCAPACITYFLATBONUSClosure,
        "capacitor capacity",
        SubsystemEffectSourcesCAPACITORCAPACITYFLATBONUSClosure2
    )
    val ARMOR_HITPOINTS_FLAT_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesARMORHITPOINTSFLATBONUSClosure,
        "armor HP",
        SubsystemEffectSourcesARMORHITPOINTSFLATBONUSClosure2
    )
    val CARGO_CAPACITY_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCARGOCAPACITYBONUSClosure,
        "cargo capacity",
        SubsystemEffectSourcesCARGOCAPACITYBONUSClosure2
    )
    val DRONE_BANDWIDTH_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesDRONEBANDWIDTHBONUSClosure,
        "drone bandwidth",
        SubsystemEffectSourcesDRONEBANDWIDTHBONUSClosure2
    )
    val DRONE_CAPACITY_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesDRONECAPACITYBONUSClosure(it) },
        "drone capacity",
        SubsystemEffectSourcesDRONECAPACITYBONUSClosure2
    )
    val MAX_TARGETING_RANGE_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesMAXTARGETINGRANGEBONUSClosure(it) },
        "targeting range",
        SubsystemEffectSourcesMAXTARGETINGRANGEBONUSClosure2
    )
    val MAX_LOCKED_TARGET_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesMAXLOCKEDTARGETBONUSClosure(it) },
        "max. locked targets",
        SubsystemEffectSourcesMAXLOCKEDTARGETBONUSClosure2
    )
    val INERTIA_MODIFIER_PENALTY = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesINERTIAMODIFIERPENALTYClosure(it) },
        "inertia modifier",
        { value: Double -> value.asMultiplicationFactor(withSign = true) }
    )
    val CLOAK_REACTIVATION_DELAY = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCLOAKREACTIVATIONDELAYClosure,
        "cloak reactivation delay",
        SubsystemEffectSourcesCLOAKREACTIVATIONDELAYClosure2
    )
    val COMMAND_BURST_RANGE_BONUS = SubsystemPropertyEffectSource(
        SubsystemEffectSourcesCOMMANDBURSTRANGEBONUSClosure, "command burst range", percentageBonusText
    )
    val INTERDICTION_NULLIFIER_DURATION_BONUS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesINTERDICTIONNULLIFIERDURATIONBONUSClosure(it) },
        "interdiction nullifier duration",
        percentageBonusText
    )
    val REDUCTION_IN_ARMOR_PLATE_MASS_PENALTY = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINARMORPLATEMASSPENALTYClosure(it) },
        "armor plate mass penalty",
        percentageBonusText
    )
    val REDUCTION_IN_CLOAK_CPU_NEED = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINCLOAKCPUNEEDClosure(it) },
        "cloaking device cpu need",
        SubsystemEffectSourcesREDUCTIONINCLOAKCPUNEEDClosure2
    )
    val REDUCTION_IN_COMMAND_BURST_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINCOMMANDBURSTFITTINGClosure(it) },
        "command burst fitting",
        percentageBonusText
    )
    val REDUCTION_IN_FITTING_NEUTS = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINFITTINGNEUTSClosure(it) }, "energy neutralizer fitting", percentageBonusText
    )
    val REDUCTION_IN_INTERDICTION_NULLIFIER_MAX_TARGETING_RANGE_PENALTY = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONININTERDICTIONNULLIFIERMAXTARGETINGRANGEPENALTYClosure(it) },
        "interdiction nullifier targeting range penalty",
        percentageBonusText
    )
    val REDUCTION_IN_INTERDICTION_NULLIFIER_REACTIVATION_DELAY = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONININTERDICTIONNULLIFIERREACTIVATIONDELAYClosure(it) },
        "interdiction nullifier reactivation delay",
        percentageBonusText
    )
    val REDUCTION_IN_MEDIUM_ENERGY_TURRET_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINMEDIUMENERGYTURRETFITTINGClosure(it) },
        "medium energy turret fitting",
        percentageBonusText
    )
    val REDUCTION_IN_MEDIUM_HYBRID_TURRET_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINMEDIUMHYBRIDTURRETFITTINGClosure(it) },
        "medium hybrid turret fitting",
        percentageBonusText
    )
    val REDUCTION_IN_MEDIUM_PROJECTILE_TURRET_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINMEDIUMPROJECTILETURRETFITTINGClosure(it) },
        "medium projectile turret fitting",
        percentageBonusText
    )
    val REDUCTION_IN_MEDIUM_LAUNCHER_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINMEDIUMLAUNCHERFITTINGClosure(it) },
        "medium launcher fitting",
        percentageBonusText
    )
    val REDUCTION_IN_MED_REMOTE_ARMOR_REPAIRER_FITTING = SubsystemPropertyEffectSource(
        { SubsystemEffectSourcesREDUCTIONINMEDREMOTEARMORREPAIRERFITTINGClosure(it) },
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
