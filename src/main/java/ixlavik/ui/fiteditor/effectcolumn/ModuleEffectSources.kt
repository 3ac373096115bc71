/*
 * Declares the effect-column sources for modules and their loaded charges. Each source pairs a
 * value reader, a description, a rule for multi-slot rows and a formatter. Module sources use
 * ModulePropertyEffectSource, built either from a plain value reader or, via fromProperty, from a
 * property reader. Charge sources use ChargePropertyEffectSource, which reads from whatever charge
 * the module has loaded. For a row standing for several modules, multiModuleValue turns one
 * module's value into the row's value. Outputs such as damage and repair rates are multiplied by
 * the module count, while per-clip figures and bonuses to a target keep one module's value.
 * Formatters take the value and whether the text is for a cell.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.MiningInfo
import eve.data.ModuleType
import eve.data.SensorType
import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Charge
import ixlavik.fitting.Fit
import ixlavik.fitting.Module
import ixlavik.fitting.SHIELD_BOOSTING_SKILL_IDS
import java.util.Locale

/**
 * Shows one property of the charge loaded into the module; nothing if there is no charge or the property is null.
 */
internal class ChargePropertyEffectSource<T>(
    private val property: @Composable (Charge) -> AttributeProperty<T>?,
    description: String,
    private val formatValue: (T, Boolean) -> String?,
) : DisplayedEffectSource<ModuleInfo>(description) {

    /**
     * The chain can stop at any step. No loaded charge, a null property or a null formatted text
     * all reach valueOr(null) as null. isCellDisplay is passed as the formatter's second argument.
     */
    @Composable
    override fun valueOrMissingText(fit: Fit, affectingItemInfo: ModuleInfo, isCellDisplay: Boolean): ValueOrMissing? =
        affectingItemInfo.module.loadedCharge?.let { property(it) }
            ?.let { formatValue(it.value, isCellDisplay) }
            .valueOr(null)

}


/**
 * The values of modules and their charges shown in the effect column.
 */
internal object ModuleEffectSources {

    /**
     * Whether the Active Shielding warfare buff speeds up the module.
     */
    fun isShieldBoosterBuffedByActiveShielding(moduleType: ModuleType) =
        SHIELD_BOOSTING_SKILL_IDS.any(moduleType::isSkillRequired)

    /**
     * The value of a multi-slot row, when it is that of one of its modules.
     */
    private fun <T> sameForEachModule(): (T, Int) -> T = { value, _ -> value }

    /**
     * The value of a multi-slot row, when its modules' values add up.
     */
    private val sumOfModules: (Double, Int) -> Double = { value, moduleCount -> value * moduleCount }

    /**
     * Damage adds across modules: a row of three launchers at 100 DPS each shows 300 DPS.
     */
    val TOTAL_DPS = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesTotalDpsValue(fit, module) },
        description = "damage per second",
        multiModuleValue = sumOfModules,
        formatValue = ::ModuleEffectSourcesTotalDpsFormat,
    )

    /**
     * Volley damage sums the same way; its formatter is passed as a function value rather than a
     * function reference.
     */
    val TOTAL_VOLLEY = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesTotalVolleyDamageValue(fit, module) },
        description = "volley damage",
        multiModuleValue = sumOfModules,
        formatValue = TotalVolleyDamagePropertyFormat,
    )

    /**
     * The four armor repair rows all sum over modules, e.g. two repairers at 40 HP per second show
     * 80. The EHP rows differ from the HP rows only by their value reader and formatter.
     */
    val ARMOR_HP_REPAIR_RATE = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesArmorHpRepairRateValue(fit, module) },
        description = "armor HP repaired per second",
        multiModuleValue = sumOfModules,
        formatValue = { value, isCellDisplay -> ModuleEffectSourcesArmorHpRepairRateFormat(value, isCellDisplay) },
    )

    val ARMOR_EHP_REPAIR_RATE = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesArmorEhpRepairRateValue(fit, module) },
        description = "armor EHP repaired per second",
        multiModuleValue = sumOfModules,
        formatValue = { value, isCellDisplay -> ModuleEffectSourcesArmorEhpRepairRateFormat(value, isCellDisplay) },
    )

    /**
     * Per-cycle amounts add up too: two modules repairing 300 HP per cycle show 600.
     */
    val ARMOR_HP_REPAIRED_PER_ACTIVATION = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesArmorHpRepairedPerActivationValue(fit, module) },
        description = "armor HP repaired per cycle",
        multiModuleValue = sumOfModules,
        formatValue = { value, isCellDisplay -> ModuleEffectSourcesArmorHpRepairedPerActivationFormat(value, isCellDisplay) },
    )

    val ARMOR_EHP_REPAIRED_PER_ACTIVATION = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesArmorEhpRepairedPerActivationValue(fit, module) },
        description = "armor EHP repaired per cycle",
        multiModuleValue = sumOfModules,
        formatValue = { value, isCellDisplay -> ModuleEffectSourcesArmorEhpRepairedPerActivationFormat(value, isCellDisplay) },
    )

    /**
     * Per-clip values are not multiplied: a row of two modules at 900 HP per clip still shows 900.
     */
    val ANCILLARY_REPAIRED_ARMOR_HP_PER_CLIP = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesAncillaryRepairedArmorHpPerClipValue(fit, module) },
        description = "armor HP repaired per clip",
        multiModuleValue = sameForEachModule(),
        formatValue = { ModuleEffectSourcesAncillaryRepairedArmorHpPerClipFormat(this) },
    )

    val ANCILLARY_REPAIRED_ARMOR_EHP_PER_CLIP = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesAncillaryRepairedArmorEhpPerClipValue(fit, module) },
        description = "armor EHP repaired per clip",
        multiModuleValue = sameForEachModule(),
        formatValue = { ModuleEffectSourcesAncillaryRepairedArmorEhpPerClipFormat(this) },
    )

    /**
     * Like the other per-clip rows, cycles and time per clip show one module's value. The reader
     * is an object passed as a value rather than a lambda.
     */
    val ARMOR_REPAIRER_ACTIVATIONS_PER_CLIP = ModulePropertyEffectSource(
        value = ArmorRepairerActivationsPerClipGetter,
        description = "cycles per clip",
        multiModuleValue = sameForEachModule(),
        formatValue = { ArmorRepairerActivationsPerClipFormatter(this) },
    )

    val ARMOR_REPAIRER_TIME_PER_CLIP = ModulePropertyEffectSource(
        value = ArmorRepairerTimePerClipGetter,
        description = "time per clip",
        multiModuleValue = sameForEachModule(),
        formatValue = { ArmorRepairerTimePerClipFormatter(this) },
    )

    /**
     * Structure repair rows mirror the armor ones. All four sum over modules and use the structure
     * value and format functions.
     */
    val STRUCTURE_HP_REPAIR_RATE = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesStructureHpRepairRateValue(fit, module) },
        description = "structure HP repaired per second",
        multiModuleValue = sumOfModules,
        formatValue = ::ModuleEffectSourcesStructureHpRepairRateFormat,
    )

    val STRUCTURE_EHP_REPAIR_RATE = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesStructureEhpRepairRateValue(fit, module) },
        description = "structure EHP repaired per second",
        multiModuleValue = sumOfModules,
        formatValue = ::ModuleEffectSourcesStructureEhpRepairRateFormat,
    )

    val STRUCTURE_HP_REPAIRED_PER_ACTIVATION = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesStructureHpRepairedPerActivationValue(fit, module) },
        description = "structure HP repaired per cycle",
        multiModuleValue = sumOfModules,
        formatValue = ::ModuleEffectSourcesStructureHpRepairedPerActivationFormat,
    )

    val STRUCTURE_EHP_REPAIRED_PER_ACTIVATION = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesStructureEhpRepairedPerActivationValue(fit, module) },
        description = "structure EHP repaired per cycle",
        multiModuleValue = sumOfModules,
        formatValue = ::ModuleEffectSourcesStructureEhpRepairedPerActivationFormat,
    )

    /**
     * Shield per-clip rows keep one module's value, as do the ancillary booster cycles and time
     * below.
     */
    val BOOSTED_SHIELD_HP_PER_CLIP = ModulePropertyEffectSource(
        value = BoostedShieldHpPerClipGetter,
        description = "shield HP boosted per clip",
        multiModuleValue = sameForEachModule(),
        formatValue = { BoostedShieldHpPerClipFormatter(this) },
    )

    val BOOSTED_SHIELD_EHP_PER_CLIP = ModulePropertyEffectSource(
        value = BoostedShieldEhpPerClipGetter,
        description = "shield EHP boosted per clip",
        multiModuleValue = sameForEachModule(),
        formatValue = { BoostedShieldEhpPerClipFormatter(this) },
    )

    /**
     * Cycles per clip of an ancillary shield booster are shown for one module, never multiplied.
     */
    val ANCILLARY_SHIELD_BOOSTER_ACTIVATIONS_PER_CLIP = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesAncillaryShieldBoosterActivationsPerClipValue(fit, module) },
        description = "cycles per clip",
        multiModuleValue = sameForEachModule(),
        formatValue = { ModuleEffectSourcesAncillaryShieldBoosterActivationsPerClipFormat(this) },
    )

    val ANCILLARY_SHIELD_BOOSTER_TIME_PER_CLIP = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesAncillaryShieldBoosterTimePerClipValue(fit, module) },
        description = "time per clip",
        multiModuleValue = sameForEachModule(),
        formatValue = { ModuleEffectSourcesAncillaryShieldBoosterTimePerClipFormat(this) },
    )

    /**
     * Capacitor boosted per second adds up: two boosters at 12 per second show 24.
     */
    val CAP_BOOSTED_PER_SECOND = ModulePropertyEffectSource(
        value = { fit, module -> ModuleEffectSourcesCapBoostedPerSecondPropertyValue(fit, module) },
        description = "capacitor boosted per second",
        multiModuleValue = sumOfModules,
        formatValue = { ModuleEffectSourcesCapBoostedPerSecondPropertyFormat(this) },
    )

    /**
     * Built with fromProperty, which takes a property reader in place of a plain value reader. The
     * buff duration is the same for every module in the row.
     */
    val COMMAND_BURST_DURATION = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> ModuleEffectSourcesCommandBurstDurationValue(fit, module) },
        description = "buff duration",
        multiModuleValue = sameForEachModule(),
        formatValue = { ModuleEffectSourcesCommandBurstDurationFormat(this) },
    )

    /**
     * Bonuses applied to a target are not multiplied: two modules each giving 30% show 30%.
     */
    val TARGETING_RANGE_BONUS = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> ModuleEffectSourcesTargetingRangeBonusProperty(fit, module) },
        description = "target targeting range",
        multiModuleValue = sameForEachModule(),
        formatValue = ::ModuleEffectSourcesTargetingRangeBonusFormat,
    )

    /**
     * The property's value may be null here. The formatter then gives no text instead of calling
     * TrackingSpeedBonusFormat.
     */
    val TRACKING_SPEED_BONUS = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> TrackingSpeedBonusProperty(fit, module) },
        description = "target turret tracking speed",
        multiModuleValue = sameForEachModule(),
        formatValue = { value, isCellDisplay -> value?.let { TrackingSpeedBonusFormat(it, isCellDisplay) } },
    )

    val MISSILE_VELOCITY_BONUS = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> MissileVelocityBonusModule(fit, module) },
        description = "target missile velocity",
        multiModuleValue = sameForEachModule(),
        formatValue = { value, isCellDisplay -> MissileVelocityBonusFormat(value, isCellDisplay) },
    )

    val MISSILE_FLIGHT_TIME_BONUS = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> MissileFlightTimeBonusModule(fit, module) },
        description = "target missile flight time",
        multiModuleValue = sameForEachModule(),
        formatValue = { value, isCellDisplay -> MissileFlightTimeBonusFormat(value, isCellDisplay) },
    )

    /**
     * The strength of ECM modules against each type of sensors.
     */
    val ECM_STRENGTH: ValueByEnum<SensorType, ModulePropertyEffectSource<Double>> = valueByEnum { sensorType ->
        val ecmStrength = EcmStrengthProperty(sensorType)
        // valueByEnum builds one source per sensor type. EcmStrengthProperty is created once per
        // type, outside the value lambda, and reused on each call. Lowercasing with Locale.ROOT
        // keeps the description independent of the device locale.
        ModulePropertyEffectSource(
            value = { fit, module -> ecmStrength(fit, module) },
            description = "${sensorType.name.lowercase(Locale.ROOT)} ECM strength",
            multiModuleValue = sameForEachModule(),
            formatValue = { EcmStrengthFormat(this) },
        )
    }

    /**
     * Scales both mining figures by the module count and keeps a missing residue null. For
     * example, two modules at 1000 mined per hour with no residue give 2000 and null.
     */
    private val miningInfoOfModules: (MiningInfo, Int) -> MiningInfo = { miningInfo, moduleCount ->
        MiningInfo(miningInfo.minedPerHour * moduleCount, miningInfo.residuePerHour?.times(moduleCount))
    }

    /**
     * Mining rows need their own multiplier instead of sumOfModules because the value is a
     * MiningInfo holding two figures.
     */
    val MINING_INFO = ModulePropertyEffectSource(
        value = { fit, module -> MiningInfoModule(fit, module) },
        description = "mined per hour",
        multiModuleValue = miningInfoOfModules,
        formatValue = { value, isCellDisplay -> MiningInfoFormat(value, isCellDisplay) },
    )

    /**
     * Residue uses the same scaling as mined per hour, so both rows agree for a multi-slot row.
     */
    val MINING_RESIDUE = ModulePropertyEffectSource(
        value = { fit, module -> MiningResidueModule(fit, module) },
        description = "residue per hour",
        multiModuleValue = miningInfoOfModules,
        formatValue = { MiningResidueFormat(this) },
    )

    /**
     * The tractor formatter ignores the display flag and maps a null value to no text.
     */
    val TRACTOR_VELOCITY = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> TractorVelocityProperty(fit, module) },
        description = "tractor velocity",
        multiModuleValue = sameForEachModule(),
        formatValue = { value, _ -> value?.let(TractorVelocityFormat) },
    )

    /**
     * Like tracking speed, a null value gives no text, while a present one reaches the formatter
     * with the cell flag.
     */
    val TRIAGE_DRONE_DAMAGE = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> TriageDroneDamageProperty(fit, module) },
        description = "drone damage",
        multiModuleValue = sameForEachModule(),
        formatValue = { value, isCellDisplay -> value?.let { TriageDroneDamageFormat(it, isCellDisplay) } },
    )

    val VIRUS_COHERENCE = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> VirusCoherenceProperty(fit, module) },
        description = "virus coherence",
        multiModuleValue = sameForEachModule(),
        formatValue = { VirusCoherenceFormat(this) },
    )

    val VIRUS_STRENGTH = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> VirusStrengthProperty(fit, module) },
        description = "virus strength",
        multiModuleValue = sameForEachModule(),
        formatValue = { VirusStrengthFormat(this) },
    )

    val VIRUS_ELEMENT_SLOTS = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> VirusElementSlotsProperty(fit, module) },
        description = "virus element slots",
        multiModuleValue = sameForEachModule(),
        formatValue = { VirusElementSlotsFormat(this) },
    )

    /**
     * The property reader is an object passed as a value. As with other bonuses, one module's
     * value is shown.
     */
    val ACCESS_DIFFICULTY_BONUS = ModulePropertyEffectSource.fromProperty(
        property = AccessDifficultyBonusPropertyGetter,
        description = "access chance bonus",
        multiModuleValue = sameForEachModule(),
        formatValue = { AccessDifficultyBonusFormatter(this) },
    )

    /**
     * Disruption strength adds up: three modules of strength 1 show 3.
     */
    val WARP_DISRUPTION_STRENGTH = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> WarpDisruptionStrengthProperty(fit, module) },
        description = "warp disruption strength",
        multiModuleValue = { strength, moduleCount -> strength * moduleCount },
        formatValue = { WarpDisruptionStrengthFormat(this) },
    )

    /**
     * The only source in this file that passes minModuleState, here ONLINE. Stabilization strength
     * sums like disruption, e.g. two modules of strength 2 show 4.
     */
    val WARP_STABILIZATION_STRENGTH = ModulePropertyEffectSource.fromProperty(
        property = { fit, module -> WarpStabilizationStrengthProperty(fit, module) },
        minModuleState = Module.State.ONLINE,
        description = "warp core stabilization",
        multiModuleValue = { strength, moduleCount -> strength * moduleCount },
        formatValue = { WarpStabilizationStrengthFormat(this) },
    )

    /**
     * The effects of command bursts on the warfare buffs, by the charge that gives them; an inverted buff is shown
     * negated.
     */
    val WARFARE_BUFF_EFFECTS = listOf(
        WarfareBuffEffectSource("shield resistances") { listOf(it.shieldResistanceBonus to true) },
        WarfareBuffEffectSource("shield booster duration and capacitor need") { listOf(it.shieldBoosterBonus to false) },
        WarfareBuffEffectSource("shield HP") { listOf(it.shieldHpBonus to false) },
        WarfareBuffEffectSource("armor resistances") { listOf(it.armorResistanceBonus to true) },
        WarfareBuffEffectSource("armor repairer duration and capacitor need") { listOf(it.armorRepairerBonus to false) },
        WarfareBuffEffectSource("armor HP") { listOf(it.armorHpBonus to false) },
        WarfareBuffEffectSource("scan resolution and targeting range") {
            // A source may cover several buffs. Each pair is a buff read from the charge plus
            // whether it is inverted, so this row holds two non-inverted buffs.
            listOf(it.scanResolutionBonus to false, it.targetingRangeBonus to false)
        },
        WarfareBuffEffectSource("electronic warfare strength") { listOf(it.electronicWarfareBonus to false) },
        WarfareBuffEffectSource("sensor strength and electronic warfare resistance") {
            // Sensor strength is not marked inverted, while electronic warfare resistance is.
            listOf(it.sensorStrengthBonus to false, it.electronicWarfareResistanceBonus to true)
        },
        WarfareBuffEffectSource("signature radius and inertia") {
            listOf(it.signatureRadiusBonus to false, it.agilityBonus to false)
        },
        WarfareBuffEffectSource("warp disruptor and stasis webifier range") { listOf(it.tackleRangeBonus to false) },
        WarfareBuffEffectSource("propulsion module speed factor") { listOf(it.speedFactorBonus to false) },
        WarfareBuffEffectSource("mining range") { listOf(it.miningRangeBonus to false) },
        WarfareBuffEffectSource("mining duration and capacitor need") { listOf(it.miningCycleBonus to false) },
        WarfareBuffEffectSource("crystal volatility") { listOf(it.crystalVolatilityBonus to false) },
    )

    /**
     * Each charge source reads its property from the loaded charge. This one and the other scan
     * rows ignore the display flag.
     */
    val BASE_SCAN_RANGE = ChargePropertyEffectSource(
        { ModuleEffectSourcesBaseScanRangeValue(it) },
        "base scan range",
        { value, _ -> ModuleEffectSourcesBaseScanRangeFormat(value) }
    )

    val BASE_SCAN_SENSOR_STRENGTH = ChargePropertyEffectSource(
        { ModuleEffectSourcesBaseScanSensorStrengthValue(it) },
        "base scan sensor strength",
        { value, _ -> ModuleEffectSourcesBaseScanSensorStrengthFormat(value) }
    )

    val MAX_SCAN_DEVIATION = ChargePropertyEffectSource(
        { MaxScanDeviationCharge(it) }, "max. scan deviation", { value, _ -> MaxScanDeviationFormat(value) }
    )

    val BOMB_EXPLOSION_RANGE = ChargePropertyEffectSource(
        { ModuleEffectSourcesBombExplosionRangePropertyValue(it) },
        "explosion range",
        { value, _ -> ModuleEffectSourcesBombExplosionRangePropertyFormat(value) }
    )

    val MISSILE_EXPLOSION_RADIUS = ChargePropertyEffectSource(
        { MissileExplosionRadiusCharge(it) }, "explosion radius", { value, _ -> MissileExplosionRadiusFormat(value) }
    )

    val MISSILE_FLIGHT_TIME = ChargePropertyEffectSource(
        { MissileFlightTimeCharge(it) }, "flight time", { value, _ -> MissileFlightTimeFormat(value) }
    )

    /**
     * The only charge source whose formatter gets isCellDisplay; the other six drop it.
     * CHARGE_SOURCES lists it fourth and must stay below all seven, since object properties
     * initialize in declaration order.
     */
    val WEB_PROBE_STRENGTH = ChargePropertyEffectSource(
        { WebProbeStrengthProperty(it) },
        "target velocity",
        { value, isCellDisplay -> WebProbeStrengthFormat(value, isCellDisplay) }
    )

    /**
     * The values of the charges, in the order they are shown.
     */
    val CHARGE_SOURCES = listOf(
        MISSILE_FLIGHT_TIME, MISSILE_EXPLOSION_RADIUS, BOMB_EXPLOSION_RANGE, WEB_PROBE_STRENGTH,
        BASE_SCAN_RANGE, BASE_SCAN_SENSOR_STRENGTH, MAX_SCAN_DEVIATION
    )

}
