/*
 * Defines one effect source per tactical mode bonus, each pairing a property getter with a label
 * and a shared text formatter. Every entry except VELOCITY wraps a property object in a lambda
 * that takes the mode. VELOCITY instead passes TacticalModeVelocityProperty.velocityProperty
 * directly. All ten entries reuse the single bonusText instance, so a change to that instance
 * alters every row.
 */
package ixlavik.ui.fiteditor.effectcolumn

/**
 * The bonuses of tactical modes shown in the effect column: each the change its divisor makes.
 */
internal object TacticalModeEffectSources {

    /**
     * One formatter instance, built with invertValue = true, shared by every entry below; changing
     * its arguments affects all ten rows.
     */
    private val bonusText = TacticalModeEffectSourcesDoubleProperty(invertValue = true)

    /**
     * The only entry that passes an existing property reference instead of a lambda around a
     * property object.
     */
    val VELOCITY = TacticalModePropertyEffectSource(
        TacticalModeVelocityProperty.velocityProperty,
        "max. velocity",
        bonusText
    )
    val DAMAGE_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesDamageBonusProperty(it) }, "turret damage", bonusText
    )
    val OPTIMAL_RANGE_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesOptimalRangeBonusProperty(it) }, "turret optimal range", bonusText
    )
    val SMALL_PROJECTILE_TURRET_TRACKING_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesSmallProjectileTurretTrackingBonusProperty(it) },
        "small projectile turret tracking",
        bonusText
    )
    val TARGETING_RANGE_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesTargetingRangeBonusProperty(it) }, "targeting range", bonusText
    )
    val SENSOR_STRENGTH_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesSensorStrengthBonusProperty(it) }, "sensor strength", bonusText
    )
    /**
     * Labeled damage taken, although its getter is the resistance bonus property.
     */
    val RESISTANCE_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesResistanceBonusProperty(it) }, "damage taken", bonusText
    )
    val SIGNATURE_RADIUS_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesSignatureRadiusBonusProperty(it) }, "signature radius", bonusText
    )
    val MICROWARPDRIVE_SIGNATURE_RADIUS_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesMicrowarpdriveSignatureRadiusBonusProperty(it) },
        "microwarpdrive signature radius penalty",
        bonusText
    )
    val MICROWARPDRIVE_CAPACITOR_NEED_BONUS = TacticalModePropertyEffectSource(
        { TacticalModeEffectSourcesMicrowarpdriveCapacitorNeedBonusProperty(it) },
        "microwarpdrive capacitor need",
        bonusText
    )

    /**
     * The bonuses in the order they are shown; a mode's cell shows the first one it has.
     */
    val ALL = listOf(
        VELOCITY, DAMAGE_BONUS, OPTIMAL_RANGE_BONUS, SMALL_PROJECTILE_TURRET_TRACKING_BONUS, TARGETING_RANGE_BONUS,
        SENSOR_STRENGTH_BONUS, RESISTANCE_BONUS, SIGNATURE_RADIUS_BONUS, MICROWARPDRIVE_SIGNATURE_RADIUS_BONUS,
        MICROWARPDRIVE_CAPACITOR_NEED_BONUS
    )

}
