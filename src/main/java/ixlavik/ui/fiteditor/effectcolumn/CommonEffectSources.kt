/*
 * Builds the effect sources that describe how applied effects change a fit's attributes. Each
 * source pairs a lookup of the affected attribute property with a description, a formatter and,
 * for sources that may not apply to a fit, a text for when the relevant items are absent. Most
 * sources come from fromMandatoryProperty or fromOptionalProperty. Optional sources receive the
 * set of properties touched by applied effects and search modules, drones or loaded charges
 * through the anyAffected helpers, which return the first matching property. A few sources
 * subclass GenericDisplayedEffectSource and build their text directly from the applied-effects
 * map, returning Missing, null or a Value.
 */
package ixlavik.ui.fiteditor.effectcolumn

import androidx.compose.runtime.Composable
import eve.data.AttributeModifier
import eve.data.DamageType
import eve.data.EveData
import eve.data.ModuleType
import eve.data.asHitPoints
import eve.data.typeid.isMissileLauncher
import eve.data.utils.ValueByEnum
import java.util.Locale
import ixlavik.IxlavikContext
import ixlavik.fitting.AppliedEffect
import ixlavik.fitting.AttributeProperty
import ixlavik.fitting.Charge
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.fitting.Module
import ixlavik.ui.fiteditor.effectcolumn.AppliedEffectSource.Companion.fromMandatoryProperty
import ixlavik.ui.fiteditor.effectcolumn.AppliedEffectSource.Companion.fromOptionalProperty

/**
 * Every val here is created once, in declaration order, when the object is first accessed. A val
 * that read another val declared further down would see it not yet initialised. The factory
 * functions at the bottom can be called from anywhere, because functions need no initialisation.
 */
object CommonEffectSources {

    /**
     * Returns the first property, selected from the modules accepted by [filter], that is among [affectedProperties].
     */
    @Composable
    inline fun Fit.anyAffectedModuleProperty(
        affectedProperties: Set<AttributeProperty<*>>,
        filter: EveData.(ModuleType) -> Boolean,
        selector: (Module) -> AttributeProperty<*>?
    ): AttributeProperty<*>? = modules.all.firstNotNullOfOrNull { module ->
        val relevant = filter(IxlavikContext.eveData, module.type)
        // The filter runs first, with IxlavikContext.eveData as its receiver, so the selector is
        // never invoked for a rejected module. A rejected module yields null, and
        // firstNotNullOfOrNull moves on to the next module in modules.all order.
        val property = if (relevant) selector(module) else null

        // A selected property outside affectedProperties becomes null, so the search continues.
        // Only the first module whose property is affected counts. Later modules with affected
        // properties are ignored, so the result depends on module order.
        property?.takeIf { it in affectedProperties }
    }

    /**
     * This is a convenience overload whose filter accepts every module type. Any module whose
     * selected property is affected can supply the result.
     */
    @Composable
    inline fun Fit.anyAffectedModuleProperty(
        affectedProperties: Set<AttributeProperty<*>>,
        selector: (Module) -> AttributeProperty<*>?
    ): AttributeProperty<*>? = anyAffectedModuleProperty(affectedProperties, filter = { true }, selector = selector)

    /**
     * Returns the first property, selected from the fitted drones, that is among [affectedProperties].
     */
    @Composable
    inline fun Fit.anyAffectedDroneProperty(
        affectedProperties: Set<AttributeProperty<*>>,
        selector: (DroneGroup) -> AttributeProperty<*>?
    ): AttributeProperty<*>? = drones.fitted.firstNotNullOfOrNull { drone ->
        val property = selector(drone)

        // Drone groups are searched in drones.fitted order. A group whose selector returns null,
        // or whose property is unaffected, is skipped. The result is null when no fitted drone
        // group qualifies, including when none are fitted.
        property?.takeIf { it in affectedProperties }
    }

    /**
     * Returns the first property, selected from the charges loaded into the modules, that is among
     * [affectedProperties].
     */
    @Composable
    inline fun Fit.anyAffectedChargeProperty(
        affectedProperties: Set<AttributeProperty<*>>,
        selector: (Charge) -> AttributeProperty<*>?
    ): AttributeProperty<*>? = modules.all.firstNotNullOfOrNull { module ->
        val charge = module.loadedCharge ?: return@firstNotNullOfOrNull null
        // The labelled returns exit only the lambda, not the function. A module without a loaded
        // charge, or a charge whose selector yields null, is skipped and the search goes on to the
        // next module.
        val property = selector(charge) ?: return@firstNotNullOfOrNull null

        return@firstNotNullOfOrNull property.takeIf { it in affectedProperties }
    }


    /**
     * Mandatory sources get the fit as this and return a property directly. Formatters take one of
     * three shapes: a two-argument lambda (value, withSign), a three-argument lambda whose middle
     * sign argument is ignored, or a prebuilt value passed as absoluteValue.
     */
    val MAX_VELOCITY = fromMandatoryProperty(
        property = { MaxVelocityProperty(this) },
        description = "max. velocity",
    ) { value, withSign -> MaxVelocityFormatter(value, withSign) }

    /**
     * Agility is marked inverted, so a decrease of the underlying property is treated as the
     * improving direction. The property and its format are top-level values rather than inline
     * lambdas.
     */
    val INERTIA_MODIFIER = fromMandatoryProperty(
        property = CommonEffectSourcesInertiaModifierProperty,
        isInvertedProperty = true,
        description = "agility",
        absoluteValue = CommonEffectSourcesInertiaModifierFormat,
    )

    /**
     * The formatter ignores the sign argument and hands the magnitude to fractionText with the
     * cell-display flag. Many sources below reuse this same shape.
     */
    val CARGO_CAPACITY = fromMandatoryProperty(
        property = { ship.cargoCapacity },
        description = "cargo capacity",
    ) { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) }

    /**
     * The formatter is passed positionally between description and missingText. It must stay in
     * that slot, because the arguments around it are named and the position decides which
     * parameter it fills.
     */
    val DRONE_DAMAGE_MULTIPLIER = fromOptionalProperty(
        property = DroneDamageMultiplierProperty,
        isInvertedProperty = false,
        description = "drone damage",
        DroneDamageMultiplierFormat,
        missingText = "No damage drones fitted",
    )

    val DRONE_CONTROL_RANGE = fromOptionalProperty(
        property = DroneControlRangeProperty,
        isInvertedProperty = false,
        description = "drone control range",
        DroneControlRangeFormat,
        missingText = "No drones fitted",
    )

    /**
     * Optional property lambdas get the fit as this and the set of affected properties as it. This
     * lets them return null when nothing qualifies, which is the case missingText is supplied for.
     */
    val DRONE_SPEED = fromOptionalProperty(
        property = { DroneSpeedProperty(this, it) },
        isInvertedProperty = false,
        description = "drone speed",
        { value, withSign -> DroneSpeedFormatter(value, withSign) },
        missingText = "No mobile drones fitted",
    )

    /**
     * The source uses the optimalRange of the first fitted drone group whose range is affected.
     * Groups whose selector yields null are passed over.
     */
    val DRONE_OPTIMAL_RANGE = fromOptionalProperty(
        property = { anyAffectedDroneProperty(it) { drone -> drone.optimalRange } },
        isInvertedProperty = false,
        description = "drone optimal range",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No ranged drones fitted",
    )

    val DRONE_FALLOFF_RANGE = fromOptionalProperty(
        property = { anyAffectedDroneProperty(it) { drone -> drone.falloff } },
        isInvertedProperty = false,
        description = "drone falloff range",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No drones with falloff fitted",
    )

    val DRONE_TRACKING_SPEED = fromOptionalProperty(
        property = { DroneTrackingSpeedProperty(this, it) },
        isInvertedProperty = false,
        description = "drone tracking speed",
        { value, withSign -> DroneTrackingSpeedFormatter(value, withSign) },
        missingText = "No drones with tracking speed fitted",
    )

    val ECM_EFFECTIVENESS = fromOptionalProperty(
        property = { EcmEffectivenessProperty(this, it) },
        isInvertedProperty = false,
        description = "ECM strength",
        { value, withSign -> EcmEffectivenessFormatter(value, withSign) },
        missingText = "No ECM modules fitted",
    )

    /**
     * ECM optimal range and ECM falloff use the same isECM filter but search independently. They
     * can therefore report properties of two different ECM modules when the first affected optimal
     * range and the first affected falloff sit on different modules.
     */
    val ECM_OPTIMAL_RANGE = filteredOptimalRange(
        description = "ECM optimal range",
        missingText = "No ranged ECM modules fitted",
        filter = { moduleType -> moduleType.isECM }
    )

    val ECM_FALLOFF = filteredFalloff(
        description = "ECM falloff",
        missingText = "No ranged ECM modules fitted",
        filter = { moduleType -> moduleType.isECM }
    )

    /**
     * Burst jammer range goes through filteredOptimalRange, so it reads module.optimalRange of the
     * first burst jammer whose range is affected.
     */
    val BURST_JAMMER_RANGE = filteredOptimalRange(
        description = "burst jammer range",
        missingText = "No burst jammers fitted",
        filter = { moduleType -> moduleType.isBurstJammer }
    )


    /**
     * This and the next few sources differ only in filter and texts. Each reads optimalRange or
     * falloff of the first accepted module whose property is affected.
     */
    val REMOTE_SENSOR_DAMPENER_OPTIMAL_RANGE = filteredOptimalRange(
        description = "remote sensor dampener optimal range",
        missingText = "No remote sensor dampeners fitted",
        filter = { moduleType -> moduleType.isRemoteSensorDampener }
    )

    val REMOTE_SENSOR_DAMPENER_FALLOFF = filteredFalloff(
        description = "remote sensor dampener falloff",
        missingText = "No remote sensor dampeners fitted",
        filter = { moduleType -> moduleType.isRemoteSensorDampener }
    )

    val WEAPON_DISRUPTOR_OPTIMAL_RANGE = filteredOptimalRange(
        description = "weapon disruptor optimal range",
        missingText = "No weapon disruptors fitted",
        filter = { moduleType -> moduleType.isWeaponDisruptor }
    )

    val WEAPON_DISRUPTOR_FALLOFF = filteredFalloff(
        description = "weapon disruptor falloff",
        missingText = "No weapon disruptors fitted",
        filter = { moduleType -> moduleType.isWeaponDisruptor }
    )

    val TARGET_PAINTER_OPTIMAL_RANGE = filteredOptimalRange(
        description = "target painter optimal range",
        missingText = "No target painters fitted",
        filter = { moduleType -> moduleType.isTargetPainter }
    )

    val TARGET_PAINTER_FALLOFF = filteredFalloff(
        description = "target painter falloff",
        missingText = "No target painters fitted",
        filter = { moduleType -> moduleType.isTargetPainter }
    )


    /**
     * The format is given as absoluteValue instead of a trailing formatter lambda, and the
     * property comes from a top-level function applied to the fit.
     */
    val SIGNATURE_RADIUS = fromMandatoryProperty(
        property = { CommonEffectSourcesSignatureRadiusProperty(this) },
        description = "signature radius",
        absoluteValue = CommonEffectSourcesSignatureRadiusFormat,
    )

    /**
     * This source passes its property as a prebuilt value rather than a lambda, like
     * INERTIA_MODIFIER.
     */
    val MAX_LOCKED_TARGETS = fromMandatoryProperty(
        property = CommonEffectSourcesMaxLockedTargetsProperty,
        description = "max. locked targets",
        absoluteValue = CommonEffectSourcesMaxLockedTargetsFormat,
    )

    /**
     * The source reads the total of the fitting's cpu resource, not the ship attribute directly.
     */
    val CPU_OUTPUT = fromMandatoryProperty(
        property = { fitting.cpu.totalProperty },
        description = "cpu output",
    ) { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) }

    /**
     * Power output uses a helper for the property and a two-argument formatter that takes the sign
     * flag, unlike CPU output.
     */
    val POWER_OUTPUT = fromMandatoryProperty(
        property = { getPowerOutput(this) },
        description = "power output",
    ) { value, withSign -> formatPowerOutput(value, withSign) }

    /**
     * Capacitor capacity and recharge time both read from the fit's capacitor and share the
     * sign-ignoring fractionText formatter.
     */
    val CAPACITOR_CAPACITY = fromMandatoryProperty(
        property = { capacitor.capacity },
        description = "capacitor capacity",
    ) { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) }

    val CAPACITOR_RECHARGE_TIME = fromMandatoryProperty(
        property = { capacitor.rechargeTime },
        description = "capacitor recharge time",
    ) { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) }

    /**
     * Every resistance source is marked inverted, and its description is prefixed with "resistance
     * to". The sign argument of the formatter is not used.
     */
    private fun effectOnResistance(property: @Composable Fit.() -> AttributeProperty<*>, description: String) =
        fromMandatoryProperty(
            property = property,
            isInvertedProperty = true,
            description = "resistance to $description",
        ) { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) }

    /**
     * Each of these passes through effectOnResistance. The ECM entry, for example, becomes an
     * inverted source described as "resistance to ECM warfare".
     */
    val ECM_RESISTANCE = effectOnResistance({ EcmResistanceProperty(this) }, "ECM warfare")
    val ENERGY_WARFARE_RESISTANCE = effectOnResistance({ EnergyWarfareResistanceProperty(this) }, "capacitor warfare")
    val WEAPON_DISRUPTION_RESISTANCE = effectOnResistance(CommonEffectSourcesWeaponDisruptionResistanceProperty, "weapon disruption")
    val SENSOR_DAMPENER_RESISTANCE = effectOnResistance(CommonEffectSourcesSensorDampenerResistanceProperty, "sensor dampening")
    val TARGET_PAINTER_RESISTANCE = effectOnResistance({ CommonEffectSourcesTargetPainterResistanceProperty(this) }, "target painting")

    /**
     * No isInvertedProperty is passed here, so the value is whatever fromMandatoryProperty
     * defaults to. The two remote-effectiveness sources read impedance properties of the ship.
     */
    val REMOTE_REPAIR_EFFECTIVENESS_ON_SELF = fromMandatoryProperty(
        property = { ship.remoteRepairImpedance },
        description = "effectiveness of remote repairs received",
    ) { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) }

    val REMOTE_ASSISTANCE_EFFECTIVENESS_ON_SELF = fromMandatoryProperty(
        property = { ship.remoteAssistanceImpedance },
        description = "effectiveness of remote assistance received",
    ) { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) }

    /**
     * Scan resolution is read from the fit's targeting section.
     */
    val SCAN_RESOLUTION = fromMandatoryProperty(
        property = { targeting.scanResolution },
        description = "scan resolution",
    ) { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) }

    /**
     * Targeting range uses a property function and a prebuilt absolute-value format.
     */
    val TARGETING_RANGE = fromMandatoryProperty(
        property = { CommonEffectSourcesTargetingRangeProperty(this) },
        description = "targeting range",
        absoluteValue = CommonEffectSourcesTargetingRangeFormat,
    )

    /**
     * Sensor strength passes both its property and its format as prebuilt values.
     */
    val SENSOR_STRENGTH = fromMandatoryProperty(
        property = CommonEffectSourcesSensorStrengthProperty,
        description = "sensor strength",
        absoluteValue = CommonEffectSourcesSensorStrengthFormat,
    )

    /**
     * The shield boost property function receives both the fit and the affected set. When it
     * yields null, the "No shield boosters fitted" text applies.
     */
    val SHIELD_BOOST_AMOUNT = fromOptionalProperty(
        property = { CommonEffectSourcesShieldBoostAmountProperty(this, it) },
        isInvertedProperty = false,
        description = "shield HP boosted",
        CommonEffectSourcesShieldBoostAmountFormat,
        missingText = "No shield boosters fitted",
    )

    /**
     * No module filter is given. Any module whose unchargedArmorHpRepaired is among the affected
     * properties can supply the value.
     */
    val ARMOR_REPAIR_AMOUNT = fromOptionalProperty(
        property = { anyAffectedModuleProperty(it) { module -> module.unchargedArmorHpRepaired } },
        isInvertedProperty = false,
        description = "armor HP repaired",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No armor repairers fitted",
    )

    /**
     * These duration sources keep isInvertedProperty false, so a change in cycle duration is shown
     * as a duration change, not as a rate.
     */
    val SHIELD_BOOSTER_DURATION = filteredModuleDuration(
        description = "shield booster duration",
        missingText = "No shield boosters fitted",
        filter = { moduleType -> moduleType.isShieldBooster }
    )

    val ARMOR_REPAIRER_DURATION = filteredModuleDuration(
        description = "armor repairer duration",
        missingText = "No armor repairers fitted",
        filter = { moduleType -> moduleType.isArmorRepairer }
    )

    val STRUCTURE_REPAIRER_DURATION = filteredModuleDuration(
        description = "structure repairer duration",
        missingText = "No structure repairers fitted",
        filter = { moduleType -> moduleType.isStructureRepairer }
    )

    /**
     * The shield and structure HP sources use prebuilt formats. Armor HP below formats inline
     * through asHitPoints.
     */
    val SHIELD_HITPOINTS = fromMandatoryProperty(
        property = { CommonEffectSourcesShieldHitpointsProperty(this) },
        description = "shield HP",
        absoluteValue = CommonEffectSourcesShieldHitpointsFormat,
    )

    /**
     * This is the only formatter in the group that forwards all three arguments (value, sign flag
     * and cell flag) to asHitPoints.
     */
    val ARMOR_HITPOINTS = fromMandatoryProperty(
        property = { defenses.armor.hp },
        description = "armor HP",
    ) { value, withSign, isCellDisplay ->
        value.asHitPoints(withSign = withSign, isCellDisplay = isCellDisplay)
    }

    val STRUCTURE_HITPOINTS = fromMandatoryProperty(
        property = { CommonEffectSourcesStructureHitpointsProperty(this) },
        description = "structure HP",
        absoluteValue = CommonEffectSourcesStructureHitpointsFormat,
    )

    /**
     * Shield recharge time is a mandatory source with a prebuilt format.
     */
    val SHIELD_RECHARGE_TIME = fromMandatoryProperty(
        property = { CommonEffectSourcesShieldRechargeTimeProperty(this) },
        description = "shield recharge time",
        absoluteValue = CommonEffectSourcesShieldRechargeTimeFormat,
    )

    /**
     * The mining amount property function receives the affected set and may yield null when no
     * mining module qualifies.
     */
    val MINING_AMOUNT = fromOptionalProperty(
        property = { MiningAmountProperty(this, it) },
        isInvertedProperty = false,
        description = "mining amount",
        { value, withSign -> MiningAmountFormatter(value, withSign) },
        missingText = "No mining modules fitted",
    )

    val MINING_CYCLE_DURATION = filteredModuleDuration(
        description = "mining cycle duration",
        missingText = "No affected mining modules fitted",
    )

    /**
     * One resistance source is built per damage type. The array order follows DamageType.values(),
     * and ValueByEnum receives it in that order.
     */
    val SHIELD_RESISTANCES = ValueByEnum(
        DamageType.values().map { damageType ->
            resistanceEffect(defense = CommonEffectSourcesShieldDefense, defenseName = "shield", damageType = damageType)
        }.toTypedArray()
    )

    /**
     * The armor variant passes its defense as a lambda picking fit.defenses.armor, where the
     * shield variant uses a top-level value.
     */
    val ARMOR_RESISTANCES = ValueByEnum(
        DamageType.values().map { damageType ->
            resistanceEffect(defense = { it.defenses.armor }, defenseName = "armor", damageType = damageType)
        }.toTypedArray()
    )

    val MULTIPLE_SHIELD_RESISTANCES = MultipleResistancesEffectSource("shield resistances", ::getShieldDefense, false)
    val MULTIPLE_ARMOR_RESISTANCES = MultipleResistancesEffectSource("armor resistances", ::getArmorDefense, false)
    val MULTIPLE_STRUCTURE_RESISTANCES = MultipleResistancesEffectSource("structure resistances", ::getStructureDefense, false)

    /**
     * Ship mass is a mandatory source with a prebuilt property and format.
     */
    val MASS = fromMandatoryProperty(
        property = CommonEffectSourcesMassProperty,
        description = "ship mass",
        absoluteValue = CommonEffectSourcesMassFormat,
    )

    /**
     * Jump fuel is optional. A fit whose property lookup yields null shows "Ship is not
     * jump-capable".
     */
    val JUMP_DRIVE_CONSUMPTION_AMOUNT = fromOptionalProperty(
        property = CommonEffectSourcesJumpDriveConsumptionAmountProperty,
        isInvertedProperty = false,
        description = "fuel needed",
        CommonEffectSourcesJumpDriveConsumptionAmountFormat,
        missingText = "Ship is not jump-capable",
    )

    /**
     * Warp speed is a mandatory source with a prebuilt property and format.
     */
    val WARP_SPEED = fromMandatoryProperty(
        property = CommonEffectSourcesWarpSpeedProperty,
        description = "warp speed",
        absoluteValue = CommonEffectSourcesWarpSpeedFormat,
    )

    /**
     * Drone bandwidth is mandatory, unlike the other drone sources, so it needs no missing text.
     */
    val DRONE_BANDWIDTH = fromMandatoryProperty(
        property = DroneBandwidthProperty,
        description = "drone bandwidth",
        absoluteValue = DroneBandwidthFormat,
    )

    /**
     * Speed limit uses a property function and a prebuilt absolute-value format.
     */
    val SPEED_LIMIT = fromMandatoryProperty(
        property = { CommonEffectSourcesSpeedLimitProperty(this) },
        description = "speed limit",
        absoluteValue = CommonEffectSourcesSpeedLimitFormat,
    )

    /**
     * SCAN_TIME_EFFECT and PROBE_SCAN_TIME_EFFECT share the description "scan time" but take their
     * properties from different lookups and have different missing texts.
     */
    val SCAN_TIME_EFFECT = fromOptionalProperty(
        property = CommonEffectSourcesScanTimeEffectProperty,
        isInvertedProperty = false,
        description = "scan time",
        CommonEffectSourcesScanTimeEffectFormat,
        missingText = "No scan probe launchers fitted",
    )

    /**
     * The source uses baseMaxScanDeviation of the first loaded charge whose deviation is affected.
     * Modules without a charge are skipped.
     */
    val SCAN_DEVIATION_EFFECT = fromOptionalProperty(
        property = { anyAffectedChargeProperty(it) { charge -> charge.baseMaxScanDeviation } },
        isInvertedProperty = false,
        description = "scan deviation",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No scan probes fitted",
    )

    val SCAN_SENSOR_STRENGTH_EFFECT = fromOptionalProperty(
        property = CommonEffectSourcesScanSensorStrengthEffectProperty,
        isInvertedProperty = false,
        description = "scan sensor strength",
        CommonEffectSourcesScanSensorStrengthEffectFormat,
        missingText = "No scan probes fitted",
    )

    val PROBE_SCAN_TIME_EFFECT = fromOptionalProperty(
        property = { getProbeScanTimeProperty(this, it) },
        isInvertedProperty = false,
        description = "scan time",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No affected probes fitted",
    )

    /**
     * The missile damage multiplier property function receives the fit and the affected set.
     */
    val MISSILE_DAMAGE_MULTIPLIER = fromOptionalProperty(
        property = { MissileDamageMultiplierProperty(this, it) },
        isInvertedProperty = false,
        description = "missile damage",
        { value, withSign -> MissileDamageMultiplierFormatter(value, withSign) },
        missingText = "No missile launchers fitted",
    )

    /**
     * The filter lambda has EveData as its receiver, which is why isMissileLauncher can be called
     * on moduleType without naming eveData.
     */
    val MISSILE_LAUNCHER_RATE_OF_FIRE = rateOfFire(
        typeName = "missile launcher",
        filter = { moduleType -> isMissileLauncher(moduleType) }
    )

    /**
     * The damage-multiplier lambda ignores the affected set and returns the character's multiplier
     * whenever a launcher is fitted. If that multiplier has no applied effects, dpsEffect returns
     * null rather than the missing text.
     */
    val MISSILE_DPS = dpsEffect(
        description = "missile DPS",
        missingText = "No missile launchers fitted",
        damageMultiplier = { missileDamageMultiplierIfMissileLaunchersFitted() }
    )

    /**
     * The missile velocity and flight time sources read from the first loaded charge whose
     * property is affected. MISSILE_FLIGHT_DISTANCE combines the same two lookups.
     */
    val MISSILE_VELOCITY = fromOptionalProperty(
        property = { anyAffectedChargeProperty(it) { charge -> charge.missileVelocity } },
        isInvertedProperty = false,
        description = "missile velocity",
        { value, withSign -> formatMissileVelocity(value, withSign) },
        missingText = "No missiles fitted",
    )

    val MISSILE_FLIGHT_TIME = fromOptionalProperty(
        property = { anyAffectedChargeProperty(it) { charge -> charge.missileFlightTime } },
        isInvertedProperty = false,
        description = "missile flight time",
        { value, withSign -> formatMissileFlightTime(value, withSign) },
        missingText = "No missiles fitted",
    )

    // The flight distance is the product of the missile velocity and the flight time
    val MISSILE_FLIGHT_DISTANCE = object : GenericDisplayedEffectSource("missile flight distance") {
        // This override turns the two factors into one percentage change. It returns Missing when
        // neither property is affected, and null when a magnitude cannot be computed or the
        // combined change is zero.
        @Composable
        override fun valueOrMissingText(
            fit: Fit,
            appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
            isCellDisplay: Boolean
        ): ValueOrMissing? {
            // The missing text is built before the lookups but returned only when both lookups
            // fail.
            val missing = Missing("No missiles fitted")

            // The two lookups run independently, so velocity and flight time may come from
            // different modules' charges.
            val missileVelocityProperty = fit.anyAffectedChargeProperty(appliedEffects.keys) { it.missileVelocity }
            val missileFlightTimeProperty = fit.anyAffectedChargeProperty(appliedEffects.keys) { it.missileFlightTime }

            // A single affected property is enough to continue. The other factor then defaults to
            // 1.
            if (missileVelocityProperty == null && missileFlightTimeProperty == null)
                return missing

            // A null property finds no entry in the map, so its effect list is empty and its
            // factor becomes the neutral 1.0.
            val missileVelocityEffects = appliedEffects[missileVelocityProperty] ?: emptyList()
            val missileVelocityMagnitude = if (missileVelocityEffects.isEmpty())
                1.0
            else
                cumulativeMagnitude(missileVelocityEffects, useStackingPenalty = false) ?: return null
            // A percentage magnitude becomes a factor, so 10 turns into 1 + 10 / 100 = 1.1. Any
            // other operation's magnitude is used as the factor unchanged.
            val totalMissileVelocityMagnitude = when (missileVelocityEffects.operation()) {
                AttributeModifier.Operation.ADD_PERCENT -> (1 + missileVelocityMagnitude / 100)
                else -> missileVelocityMagnitude
            }

            // The flight-time factor is derived exactly like the velocity factor.
            val missileFlightTimeEffects = appliedEffects[missileFlightTimeProperty] ?: emptyList()
            val missileFlightTimeMagnitude = if (missileFlightTimeEffects.isEmpty())
                1.0
            else
                cumulativeMagnitude(missileFlightTimeEffects, useStackingPenalty = false) ?: return null
            val totalMissileFlightTimeMagnitude = when (missileFlightTimeEffects.operation()) {
                AttributeModifier.Operation.ADD_PERCENT -> (1 + missileFlightTimeMagnitude / 100)
                else -> missileFlightTimeMagnitude
            }

            // The factors multiply because distance is velocity times time. For example, velocity
            // +10% and flight time +20% give 1.1 × 1.2 − 1 = 0.32.
            val totalRequiredMagnitude = totalMissileVelocityMagnitude * totalMissileFlightTimeMagnitude - 1
            // Effects that cancel show nothing. A velocity factor of 2.0 and a flight-time factor
            // of 0.5 give 2.0 × 0.5 − 1 = 0, so the method returns null.
            if (totalRequiredMagnitude == 0.0)
                return null

            // The fraction is scaled to percent before formatting, so 0.32 becomes 32.
            return Value((100 * totalRequiredMagnitude).fractionText(isCellDisplay))
        }
    }

    /**
     * The explosion radius and explosion velocity sources read from the first loaded charge whose
     * property is affected, each with its own formatter.
     */
    val MISSILE_EXPLOSION_RADIUS = fromOptionalProperty(
        property = { anyAffectedChargeProperty(it) { charge -> charge.missileExplosionRadius } },
        isInvertedProperty = false,
        description = "missile explosion radius",
        { value, withSign -> MissileExplosionRadiusFormatter(value, withSign) },
        missingText = "No missiles fitted",
    )

    val MISSILE_EXPLOSION_VELOCITY = fromOptionalProperty(
        property = { anyAffectedChargeProperty(it) { charge -> charge.missileExplosionVelocity } },
        isInvertedProperty = false,
        description = "missile explosion velocity",
        { value, withSign -> formatExplosionVelocity(value, withSign) },
        missingText = "No missiles fitted",
    )

    /**
     * For "projectile weapon" these produce the descriptions "projectile weapon dps" and
     * "projectile weapon volley damage" with the missing text "No projectile weapons fitted". The
     * rate-of-fire source filters by group id.
     */
    val PROJECTILE_WEAPON_DPS = turretDps("projectile weapon")
    val PROJECTILE_WEAPONS_DAMAGE = turretDamage("projectile weapon")
    val PROJECTILE_WEAPONS_RATE_OF_FIRE = rateOfFire(
        typeName = "projectile weapon",
        filter = { moduleType -> moduleType.groupId.isProjectileWeapon }
    )

    /**
     * The type name "laser" yields the missing text "No lasers fitted" through the "No
     * ${typeName}s fitted" template.
     */
    val ENERGY_WEAPONS_DPS = turretDps("laser")
    val ENERGY_WEAPONS_DAMAGE = turretDamage("laser")
    val ENERGY_WEAPONS_RATE_OF_FIRE = rateOfFire(
        typeName = "laser",
        filter = { moduleType -> moduleType.groupId.isEnergyWeapon }
    )

    val HYBRID_DPS = turretDps("hybrid weapon")
    val HYBRID_WEAPONS_DAMAGE = turretDamage("hybrid weapon")
    val HYBRID_WEAPONS_RATE_OF_FIRE = rateOfFire(
        typeName = "hybrid weapon",
        filter = { moduleType -> moduleType.groupId.isHybridWeapon }
    )

    /**
     * Vorton projectors and entropic disintegrators follow the same triple of DPS, volley damage
     * and a group-filtered rate of fire.
     */
    val VORTON_PROJECTOR_DPS = turretDps("vorton projector")
    val VORTON_PROJECTOR_DAMAGE = turretDamage("vorton projector")
    val VORTON_PROJECTOR_RATE_OF_FIRE = rateOfFire(
        typeName = "vorton projector",
        filter = { moduleType -> moduleType.groupId.isVortonProjector }
    )

    val ENTROPIC_DISINTEGRATOR_DPS = turretDps("entropic disintegrator")
    val ENTROPIC_DISINTEGRATOR_DAMAGE = turretDamage("entropic disintegrator")
    val ENTROPIC_DISINTEGRATOR_RATE_OF_FIRE = rateOfFire(
        typeName = "entropic disintegrator",
        filter = { moduleType -> moduleType.groupId.isEntropicDisintegrator }
    )

    /**
     * The turret sources use groupId.isTurret as their filter, so any turret group can supply the
     * first affected property.
     */
    val TURRET_RATE_OF_FIRE = rateOfFire(
        typeName = "turret",
        filter = { moduleType -> moduleType.groupId.isTurret }
    )
    val TURRET_DAMAGE = turretDamage("turret")

    val TURRET_OPTIMAL_RANGE = filteredOptimalRange(
        description = "turret optimal range",
        missingText = "No turrets fitted",
        filter = { moduleType -> moduleType.groupId.isTurret }
    )

    val TURRET_FALLOFF = filteredFalloff(
        description = "turret falloff",
        missingText = "No turrets fitted",
        filter = { moduleType -> moduleType.groupId.isTurret }
    )

    /**
     * The turret capacitor need source passes no filter, so filteredCapacitorNeed's default
     * applies.
     */
    val TURRET_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "turret capacitor need",
        missingText = "No turrets needing capacitor fitted",
    )

    /**
     * The type name "turret" only shapes the texts "turret tracking speed" and "No turrets
     * fitted".
     */
    val TURRET_TRACKING_SPEED = turretTrackingSpeed("turret")

    val ARMOR_REPAIRER_POWER_NEED = powerNeed(
        description = "power grid need for armor repairers",
        missingText = "No armor repairers fitted"
    )

    /**
     * Remote armor repairer capacitor need uses the isRemoteArmorRepairer filter.
     */
    val REMOTE_ARMOR_REPAIRER_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "capacitor need of remote armor repairers",
        missingText = "No remote armor repairers fitted",
        filter = { moduleType -> moduleType.isRemoteArmorRepairer }
    )

    /**
     * Propulsion capacitor need and propulsion duration share the isPropmodNeedingCapacitor filter
     * but search their properties independently.
     */
    val PROPMOD_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "capacitor need of propulsion modules",
        missingText = "No propulsion modules fitted",
        filter = { moduleType -> moduleType.isPropmodNeedingCapacitor }
    )

    val PROPMOD_DURATION = filteredModuleDuration(
        description = "duration of propulsion modules",
        missingText = "No propulsion modules fitted",
        filter = { moduleType -> moduleType.isPropmodNeedingCapacitor }
    )

    /**
     * Warp capacitor need is a mandatory source with a prebuilt property and format.
     */
    val WARP_CAPACITOR_NEED = fromMandatoryProperty(
        property = CommonEffectSourcesWarpCapacitorNeedProperty,
        description = "capacitor need for warping",
        absoluteValue = CommonEffectSourcesWarpCapacitorNeedFormat,
    )

    /**
     * Drone durability passes a prebuilt property and a positional format between description and
     * missingText.
     */
    val DRONE_DURABILITY = fromOptionalProperty(
        property = DroneDurabilityProperty,
        isInvertedProperty = false,
        description = "drone HP",
        DroneDurabilityFormat,
        missingText = "No drones fitted",
    )

    /**
     * Mining yield, ice harvesting duration and repair amount each take the first fitted drone
     * group whose selected property is affected.
     */
    val DRONE_MINING_YIELD = fromOptionalProperty(
        property = { anyAffectedDroneProperty(it) { drone -> drone.miningAmount } },
        isInvertedProperty = false,
        description = "mining drone yield",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No mining drones fitted",
    )

    val DRONE_ICE_HARVESTING_DURATION = fromOptionalProperty(
        property = { anyAffectedDroneProperty(it) { drone -> drone.activationDuration } },
        isInvertedProperty = false,
        description = "ice harvesting drone cycle duration",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No ice harvesting drones fitted",
    )

    val DRONE_REPAIR_AMOUNT = fromOptionalProperty(
        property = { anyAffectedDroneProperty(it) { drone -> drone.repairAmount } },
        isInvertedProperty = false,
        description = "HP boosted",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No repair drones fitted",
    )

    /**
     * Sentry damage passes a prebuilt property and a positional format.
     */
    val SENTRY_DAMAGE = fromOptionalProperty(
        property = CommonEffectSourcesSentryDamageProperty,
        isInvertedProperty = false,
        description = "sentry damage",
        CommonEffectSourcesSentryDamageFormat,
        missingText = "No sentry drones fitted",
    )

    /**
     * This formatter also takes the cell flag, like the resistance and HP sources.
     */
    val DRONE_WEB_FACTOR = fromOptionalProperty(
        property = { DroneWebFactorProperty(this, it) },
        isInvertedProperty = false,
        description = "web drone velocity factor",
        { value, withSign, isCellDisplay -> DroneWebFactorFormatter(value, withSign, isCellDisplay) },
        missingText = "No stasis web drones fitted",
    )

    /**
     * Both dampening sources report missing text about remote sensor dampeners. The scan
     * resolution one applies no module filter, so any module whose scanResolutionBonus is affected
     * qualifies.
     */
    val TARGETING_RANGE_DAMPENING = fromOptionalProperty(
        property = { CommonEffectSourcesTargetingRangeDampeningProperty(this, it) },
        isInvertedProperty = false,
        description = "targeting range dampening",
        CommonEffectSourcesTargetingRangeDampeningFormat,
        missingText = "No remote sensor dampeners fitted",
    )

    val SCAN_RESOLUTION_DAMPENING = fromOptionalProperty(
        property = { anyAffectedModuleProperty(it) { module -> module.scanResolutionBonus } },
        isInvertedProperty = false,
        description = "scan resolution dampening",
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = "No remote sensor dampeners fitted",
    )

    /**
     * ECM and burst jammer capacitor needs differ only in filter and texts.
     */
    val ECM_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "capacitor need of ECM modules",
        missingText = "No ECM modules fitted",
        filter = { moduleType -> moduleType.isECM }
    )

    val BURST_JAMMER_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "capacitor need of burst jammers",
        missingText = "No burst jammers fitted",
        filter = { moduleType -> moduleType.isBurstJammer }
    )

    /**
     * The decloak targeting delay property function receives the fit and the affected set.
     */
    val TARGETING_DELAY_AFTER_DECLOAKING = fromOptionalProperty(
        property = { CommonEffectSourcesTargetingDelayAfterDecloakingProperty(this, it) },
        isInvertedProperty = false,
        description = "targeting delay after decloaking",
        CommonEffectSourcesTargetingDelayAfterDecloakingFormat,
        missingText = "No cloaking devices fitted",
    )

    /**
     * Weapon disruptor effectiveness passes a prebuilt property and a positional format.
     */
    val WEAPON_DISRUPTOR_EFFECTIVENESS = fromOptionalProperty(
        property = CommonEffectSourcesWeaponDisruptorEffectivenessProperty,
        isInvertedProperty = false,
        description = "weapon disruptor effectiveness",
        CommonEffectSourcesWeaponDisruptorEffectivenessFormat,
        missingText = "No weapon disruptors fitted",
    )

    /**
     * Target painter effectiveness uses a property function with the affected set and a prebuilt
     * format.
     */
    val TARGET_PAINTER_EFFECTIVENESS = fromOptionalProperty(
        property = { CommonEffectSourcesTargetPainterEffectivenessProperty(this, it) },
        isInvertedProperty = false,
        description = "target painter effectiveness",
        CommonEffectSourcesTargetPainterEffectivenessFormat,
        missingText = "No target painters fitted",
    )

    /**
     * Both command-burst limits are optional sources built from prebuilt properties and formats,
     * and they share a missing text.
     */
    val MAX_COMMAND_BURSTS_ONLINE = fromOptionalProperty(
        property = CommonEffectSourcesMaxCommandBurstsOnlineProperty,
        isInvertedProperty = false,
        description = "max. command bursts online",
        CommonEffectSourcesMaxCommandBurstsOnlineFormat,
        missingText = "No command burst modules fitted",
    )

    val MAX_COMMAND_BURSTS_ACTIVE = fromOptionalProperty(
        property = CommonEffectSourcesMaxCommandBurstsActiveProperty,
        isInvertedProperty = false,
        description = "max. command bursts active",
        CommonEffectSourcesMaxCommandBurstsActiveFormat,
        missingText = "No command burst modules fitted",
    )

    /**
     * Capacitor emission capacitor need uses the isCapacitorEmission filter.
     */
    val CAPACITOR_EMISSION_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "capacitor need of capacitor emission modules",
        missingText = "No capacitor emission modules fitted",
        filter = { moduleType -> moduleType.isCapacitorEmission }
    )

    /**
     * cpuNeed takes no filter. Only the description and missing text vary between its callers.
     */
    val ELECTRONICS_UPGRADES_CPU_NEED = cpuNeed(
        description = "cpu need of electronics upgrades modules",
        missingText = "No electronics upgrades modules fitted"
    )

    val POWER_UPGRADES_CPU_NEED = cpuNeed(
        description = "cpu need of power upgrade modules",
        missingText = "No power upgrade modules fitted"
    )

    val ICE_HARVESTER_DURATION = filteredModuleDuration(
        description = "duration of ice harvesters",
        missingText = "No ice harvesters fitted",
    )

    /**
     * Mercoxit yield uses a property function and a two-argument formatter.
     */
    val MERCOXIT_MINING_YIELD = fromOptionalProperty(
        property = { MercoxitMiningYieldProperty(this, it) },
        isInvertedProperty = false,
        description = "mercoxit mining crystals yield",
        { value, withSign -> MercoxitMiningYieldFormatter(value, withSign) },
        missingText = "No mercoxit mining crystals fitted",
    )

    val SALVAGER_ACCESS_DIFFICULTY_BONUS =
        accessDifficultyBonus("salvager access chance bonus", "No salvagers fitted")

    val RELIC_ANALYZER_ACCESS_DIFFICULTY_BONUS =
        accessDifficultyBonus("relic analyzer access chance bonus", "No relic analyzers fitted")

    /**
     * Virus coherence is restricted to modules whose group id passes isBaseHacker. The relic and
     * data variants differ only in their texts.
     */
    val RELIC_ANALYZER_VIRUS_COHERENCE =
        virusCoherence("relic analyzer virus coherence", "No relic analyzers fitted")

    val DATA_ANALYZER_ACCESS_DIFFICULTY_BONUS =
        accessDifficultyBonus("data analyzer access chance bonus", "No data analyzers fitted")

    val DATA_ANALYZER_VIRUS_COHERENCE =
        virusCoherence("data analyzer virus coherence", "No data analyzers fitted")

    /**
     * Virus strength passes a prebuilt property and a positional format.
     */
    val DATA_ANALYSER_VIRUS_STRENGTH = fromOptionalProperty(
        property = DataAnalyserVirusStrengthProperty,
        isInvertedProperty = false,
        description = "data analyser virus strength",
        DataAnalyserVirusStrengthFormat,
        missingText = "No data analyzers fitted",
    )

    /**
     * Shield booster capacitor need uses the same isShieldBooster filter as
     * SHIELD_BOOSTER_DURATION.
     */
    val SHIELD_BOOSTER_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "capacitor need of shield boosters",
        missingText = "No shield boosters fitted",
        filter = { moduleType -> moduleType.isShieldBooster }
    )

    /**
     * powerNeed takes no filter, so callers differ only in their texts.
     */
    val SHIELD_UPGRADES_POWER_NEED = powerNeed(
        description = "power need of shield upgrade modules",
        missingText = "No shield upgrade modules fitted"
    )

    val ENERGY_WEAPONS_CPU_NEED = cpuNeed(
        description = "cpu need of lasers",
        missingText = "No lasers fitted"
    )

    val HYBRID_WEAPONS_CPU_NEED = cpuNeed(
        description = "cpu need of hybrid weapons",
        missingText = "No hybrid weapons fitted"
    )

    val TURRET_CPU_NEED = cpuNeed(
        description = "cpu need of turrets",
        missingText = "No turrets fitted"
    )

    val ENERGY_WEAPONS_POWER_NEED = powerNeed(
        description = "power need of lasers",
        missingText = "No lasers fitted"
    )

    val HYBRID_WEAPONS_POWER_NEED = powerNeed(
        description = "power need of hybrid weapons",
        missingText = "No hybrid weapons fitted"
    )

    val PROJECTILE_WEAPONS_POWER_NEED = powerNeed(
        description = "power need of projectile weapons",
        missingText = "No projectile weapons fitted"
    )

    val MISSILE_LAUNCHER_CPU_NEED = cpuNeed(
        description = "cpu need of missile launchers",
        missingText = "No missile launchers fitted"
    )

    val ENERGY_WEAPONS_OPTIMAL_RANGE = filteredOptimalRange(
        description = "lasers optimal range",
        missingText = "No lasers fitted",
    )

    val HYBRID_WEAPONS_OPTIMAL_RANGE = filteredOptimalRange(
        description = "hybrid weapons optimal range",
        missingText = "No hybrid weapons fitted",
    )

    val PROJECTILE_WEAPONS_OPTIMAL_RANGE = filteredOptimalRange(
        description = "projectile weapons optimal range",
        missingText = "No projectile weapons fitted",
    )

    val ENERGY_WEAPONS_FALLOFF = filteredFalloff(
        description = "lasers falloff",
        missingText = "No lasers fitted",
    )

    val HYBRID_WEAPONS_FALLOFF = filteredFalloff(
        description = "hybrid weapons falloff",
        missingText = "No hybrid weapons fitted",
    )

    val PROJECTILE_WEAPONS_FALLOFF = filteredFalloff(
        description = "projectile weapons falloff",
        missingText = "No projectile weapons fitted",
    )

    /**
     * These three reuse turretTrackingSpeed, whose filter is fixed. Only their texts differ.
     */
    val ENERGY_WEAPONS_TRACKING_SPEED = turretTrackingSpeed("laser")
    val HYBRID_WEAPONS_TRACKING_SPEED = turretTrackingSpeed("hybrid weapon")
    val PROJECTILE_WEAPONS_TRACKING_SPEED = turretTrackingSpeed("projectile weapon")

    val ENERGY_WEAPONS_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "capacitor need of lasers",
        missingText = "No lasers fitted",
    )

    val HYBRID_WEAPONS_CAPACITOR_NEED = filteredCapacitorNeed(
        description = "capacitor need of hybrid weapons",
        missingText = "No hybrid weapons fitted",
    )

    /**
     * The filter is the single isWarpScrambler group check, and the description names both
     * disruptors and scramblers.
     */
    val WARP_SCRAMBLER_RANGE = filteredOptimalRange(
        description = "range of warp disruptors and scramblers",
        missingText = "No warp disruptors or scramblers fitted",
        filter = { moduleType -> moduleType.groupId.isWarpScrambler }
    )

    /**
     * Stasis webifier range is filtered by group id through isStasisWebifier.
     */
    val STASIS_WEBIFIER_RANGE = filteredOptimalRange(
        description = "range of stasis webifiers",
        missingText = "No stasis webifiers fitted",
        filter = { moduleType -> moduleType.groupId.isStasisWebifier }
    )


    /**
     * This builds one inverted, mandatory source per defense and damage type. The description
     * lowercases the damage type name with Locale.ROOT, so it does not change with the user's
     * locale; for example "shield <type> resistance". The sign argument is dropped, and
     * ResistanceFormatter gets the magnitude and the cell flag.
     */
    private fun resistanceEffect(
        defense: (Fit) -> Fit.Defense,
        defenseName: String,
        damageType: DamageType
    ): AppliedEffectSource {
        return fromMandatoryProperty(
            property = { ResistanceEffectLookup(defense, damageType)(this) },
            isInvertedProperty = true,
            description = "$defenseName ${damageType.displayName.lowercase(Locale.ROOT)} resistance",
        ) { magnitude, _, isCellDisplay -> ResistanceFormatter(magnitude, isCellDisplay) }
    }

    /**
     * The result is a GenericDisplayedEffectSource that lists the resistance changes of one
     * defense across damage types.
     */
    fun multipleResistances(
        defense: (Fit) -> Fit.Defense,
        description: String,
        displayAllValuesInCell: Boolean = false
    ): GenericDisplayedEffectSource = object : GenericDisplayedEffectSource(description) {
        @Composable
        override fun valueOrMissingText(
            fit: Fit,
            appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
            isCellDisplay: Boolean
        ): ValueOrMissing? {
            // Damage types run in DamageType.values() order. A type whose resonance property has
            // no applied effects, or whose cumulative magnitude is null, is dropped, so the list
            // may be shorter than the number of damage types.
            val resistanceTexts = DamageType.values().mapNotNull { damageType ->
                val effects = appliedEffects[defense(fit).resonances[damageType]] ?: return@mapNotNull null
                // Stacking penalties apply here, unlike the missile flight distance sums.
                val magnitude = cumulativeMagnitude(effects, useStackingPenalty = true) ?: return@mapNotNull null
                magnitude.fractionText(isCellDisplay)
            }
            // An empty list yields null. Otherwise, a cell display without displayAllValuesInCell
            // shows only the first text, and any other case joins all texts with single spaces.
            if (resistanceTexts.isEmpty())
                return null

            return Value(
                if (isCellDisplay && !displayAllValuesInCell)
                    resistanceTexts.first()
                else
                    resistanceTexts.joinToString(" ")
            )
        }
    }

    /**
     * Missile damage yields its property only when a missile launcher is fitted, and otherwise
     * falls through to missingText. The affected set passed as it is not consulted.
     */
    fun missileDamage(description: String, missingText: String): AppliedEffectSource = fromOptionalProperty(
        property = { missileDamageMultiplierIfMissileLaunchersFitted() },
        isInvertedProperty = false,
        description = description,
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = missingText,
    )

    /**
     * The result is null when no module is a missile launcher. It is the character's missile
     * damage multiplier otherwise, whether or not that property is affected.
     */
    @Composable
    fun Fit.missileDamageMultiplierIfMissileLaunchersFitted(): AttributeProperty<*>? {
        val eveData = IxlavikContext.eveData
        // A single launcher anywhere among modules.all is enough.
        val hasLauncher = modules.all.any { eveData.isMissileLauncher(it.type) }
        return if (hasLauncher) character.missileDamageMultiplier else null
    }

    /**
     * This is the common body of the DPS sources. damageMultiplier picks the property from the fit
     * and the affected set, and the displayed text is the stacking-penalised magnitude of that
     * property's effects.
     */
    private fun dpsEffect(
        description: String,
        missingText: String,
        damageMultiplier: @Composable Fit.(Set<AttributeProperty<*>>) -> AttributeProperty<*>?
    ) = object : GenericDisplayedEffectSource(description) {
        @Composable
        override fun valueOrMissingText(
            fit: Fit,
            appliedEffects: Map<AttributeProperty<*>, Collection<AppliedEffect>>,
            isCellDisplay: Boolean
        ): ValueOrMissing? {
            // Only a null property yields the missing text. A property that is found but has no
            // entry in appliedEffects yields null, which is a different outcome from Missing.
            val damageMultiplierProperty = fit.damageMultiplier(appliedEffects.keys) ?: return Missing(missingText)
            val effects = appliedEffects[damageMultiplierProperty] ?: return null
            // A null cumulative magnitude also gives null, so the source displays nothing instead
            // of a value.
            val magnitude = cumulativeMagnitude(effects, useStackingPenalty = true) ?: return null
            return Value(magnitude.fractionText(isCellDisplay))
        }
    }

    /**
     * The multiplier comes from the first module whose damageMultiplier is affected, with no
     * module filter. The texts come from typeName, for example "laser dps" and "No lasers fitted".
     */
    private fun turretDps(typeName: String) =
        dpsEffect(
            description = "$typeName dps",
            missingText = "No ${typeName}s fitted",
            damageMultiplier = { anyAffectedModuleProperty(it) { module -> module.damageMultiplier } }
        )

    /**
     * Volley damage uses the same module lookup as turretDps but goes through fromOptionalProperty
     * instead of dpsEffect.
     */
    fun turretDamage(typeName: String): AppliedEffectSource =
        fromOptionalProperty(
            property = { anyAffectedModuleProperty(it) { module -> module.damageMultiplier } },
            isInvertedProperty = false,
            description = "$typeName volley damage",
            { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
            missingText = "No ${typeName}s fitted",
        )

    /**
     * isInvertedProperty is passed both to the source and to fractionText, so the flag governs
     * both. The default filter accepts every module type.
     */
    fun filteredModuleDuration(
        description: String,
        isInvertedProperty: Boolean = false,
        missingText: String,
        filter: EveData.(ModuleType) -> Boolean = { true }
    ): AppliedEffectSource = fromOptionalProperty(
        property = { anyAffectedModuleProperty(it, filter) { module -> module.cycleDuration } },
        isInvertedProperty = isInvertedProperty,
        description = description,
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay, isInvertedProperty) },
        missingText = missingText,
    )

    /**
     * Rate of fire is shown from cycleDuration, so the source is marked inverted. For "turret"
     * this gives "turret rate of fire" and "No turrets fitted".
     */
    fun rateOfFire(
        typeName: String,
        filter: EveData.(ModuleType) -> Boolean
    ) = filteredModuleDuration(
        description = "$typeName rate of fire",
        isInvertedProperty = true,
        missingText = "No ${typeName}s fitted",
        filter = filter
    )

    /**
     * The default filter accepts all modules. Callers that pass none take the first module
     * anywhere whose optimalRange is affected.
     */
    fun filteredOptimalRange(
        description: String,
        missingText: String,
        filter: EveData.(ModuleType) -> Boolean = { true }
    ): AppliedEffectSource = fromOptionalProperty(
        property = { anyAffectedModuleProperty(it, filter) { module -> module.optimalRange } },
        isInvertedProperty = false,
        description = description,
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = missingText,
    )

    /**
     * This mirrors filteredOptimalRange but selects module.falloff.
     */
    fun filteredFalloff(
        description: String,
        missingText: String,
        filter: EveData.(ModuleType) -> Boolean = { true }
    ): AppliedEffectSource = fromOptionalProperty(
        property = { anyAffectedModuleProperty(it, filter) { module -> module.falloff } },
        isInvertedProperty = false,
        description = description,
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = missingText,
    )

    /**
     * The module filter is fixed to groupId.isTurret, and typeName only shapes the description and
     * missing text.
     */
    private fun turretTrackingSpeed(typeName: String): AppliedEffectSource {
        return fromOptionalProperty(
            property = {
                anyAffectedModuleProperty(it, filter = { moduleType -> moduleType.groupId.isTurret }) { module ->
                    module.turretTrackingSpeed
                }
            },
            isInvertedProperty = false,
            description = "$typeName tracking speed",
            { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
            missingText = "No ${typeName}s fitted",
        )
    }

    /**
     * The formatter takes two arguments and forwards the sign flag to PowerNeedFormatter. It does
     * not take the cell-display flag that the fractionText formatters use.
     */
    private fun powerNeed(
        description: String,
        missingText: String
    ): AppliedEffectSource = fromOptionalProperty(
        property = { anyAffectedModuleProperty(it) { module -> module.powerNeed } },
        isInvertedProperty = false,
        description = description,
        { value, forceSign -> PowerNeedFormatter(value, forceSign) },
        missingText = missingText,
    )

    /**
     * The first module that passes the filter and has an affected capacitorNeed supplies the
     * property.
     */
    fun filteredCapacitorNeed(
        description: String,
        missingText: String,
        filter: EveData.(ModuleType) -> Boolean = { true }
    ): AppliedEffectSource = fromOptionalProperty(
        property = { anyAffectedModuleProperty(it, filter) { module -> module.capacitorNeed } },
        isInvertedProperty = false,
        description = description,
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = missingText,
    )

    /**
     * The first module whose cpuNeed is affected supplies the property, whatever its type.
     */
    fun cpuNeed(
        description: String,
        missingText: String
    ): AppliedEffectSource = fromOptionalProperty(
        property = { anyAffectedModuleProperty(it) { module -> module.cpuNeed } },
        isInvertedProperty = false,
        description = description,
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = missingText,
    )

    /**
     * Every caller reads the accessDifficultyBonus of the first module whose bonus is affected.
     * Salvager, relic and data analyzer sources differ only in their texts.
     */
    private fun accessDifficultyBonus(
        description: String,
        missingText: String,
    ): AppliedEffectSource = fromOptionalProperty(
        property = CommonEffectSourcesAccessDifficultyBonusProperty,
        isInvertedProperty = false,
        description = description,
        CommonEffectSourcesAccessDifficultyBonusFormat,
        missingText = missingText
    )

    /**
     * Only modules whose group id passes isBaseHacker are searched, and the first affected
     * virusCoherence is used.
     */
    private fun virusCoherence(
        description: String,
        missingText: String
    ): AppliedEffectSource = fromOptionalProperty(
        property = {
            anyAffectedModuleProperty(it, filter = { moduleType -> moduleType.groupId.isBaseHacker }) { module ->
                module.virusCoherence
            }
        },
        isInvertedProperty = false,
        description = description,
        { magnitude, _, isCellDisplay -> magnitude.fractionText(isCellDisplay) },
        missingText = missingText
    )
}
