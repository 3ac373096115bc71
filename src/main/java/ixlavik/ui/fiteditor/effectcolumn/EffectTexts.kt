package ixlavik.ui.fiteditor.effectcolumn

import eve.data.AttributeModifier.Operation
import eve.data.asPercentageWithPrecisionAtMost
import ixlavik.fitting.AppliedEffect
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.fitting.multiplier
import kotlin.math.min
import kotlin.math.pow


/**
 * The operations that multiply the value they modify; the magnitude of their effects is shown as a percentage.
 */
private val MULTIPLICATIONS = setOf(
    Operation.PRE_MULTIPLY, Operation.PRE_DIVIDE, Operation.POST_MULTIPLY, Operation.POST_DIVIDE, Operation.ADD_PERCENT
)


/**
 * This text as a value; if there is none, [missingText] as the missing text, or null.
 */
fun String?.valueOr(missingText: String?): ValueOrMissing? = if (this != null) Value(this) else missingText?.let(::Missing)


/**
 * A percentage (of 100), e.g. "12.5%"; in a cell without decimals.
 */
fun Double.asStandardPercentage(isCellDisplay: Boolean, withSign: Boolean = false): String =
    asPercentageWithPrecisionAtMost(if (isCellDisplay) 0 else 1, withSign)

/**
 * A zero percentage gives null, so no "+0%" is shown; -0.0 also compares equal to 0.0.
 */
fun Double.asStandardPercentageNullIfZero(isCellDisplay: Boolean, withSign: Boolean = false): String? =
    if (this == 0.0) null else asStandardPercentage(isCellDisplay, withSign)


/**
 * The text of a change by this percentage, e.g. "+15%"; of the opposite change if [isInverted].
 */
fun Double.fractionText(isCellDisplay: Boolean, isInverted: Boolean = false): String =
    (if (isInverted) -this else this).asStandardPercentage(isCellDisplay, withSign = true)


/**
 * The text of a warfare buff's value, a percentage.
 */
fun Double.warfareBuffValueText(isCellDisplay: Boolean): CharSequence =
    asStandardPercentage(isCellDisplay, withSign = true)


/**
 * The text of the change a multiplier (e.g. 1.25) makes to a value: "+25%"; null if it makes none.
 */
fun propertyValueAsText(value: Double, isCellDisplay: Boolean): String? =
    (100 * (value - 1)).asStandardPercentageNullIfZero(isCellDisplay, withSign = true)


/**
 * The operand that, with [operation], undoes what [value] does: the inverse of a factor or divisor, or the negated
 * value of an addition.
 */
fun invert(value: Double, operation: Operation): Double = when (operation) {
    // ADD_PERCENT, though counted as a multiplication elsewhere, falls to the else branch and is
    // negated. A factor of 0 gives Infinity.
    Operation.PRE_MULTIPLY, Operation.PRE_DIVIDE, Operation.POST_MULTIPLY, Operation.POST_DIVIDE -> 1 / value
    else -> -value
}


/**
 * The operation of the effects; null if there are none, or they differ.
 */
fun Collection<AppliedEffect>.operation(): Operation? = map { it.operation }.distinct().singleOrNull()


/**
 * The magnitude of the effects together, as that of one effect of their operation: the percentage by which
 * multiplications change the value (stacking-penalized as the effects are, if [useStackingPenalty]), the sum of
 * additions or subtractions, or the value assigned. Null if the effects are none, or of different operations.
 */
fun cumulativeMagnitude(effects: Collection<AppliedEffect>, useStackingPenalty: Boolean): Double? {
    // No effects, or effects of mixed operations, give null.
    val operation = effects.operation() ?: return null
    return when (operation) {
        in MULTIPLICATIONS -> {
            // Without the penalty, each effect is copied as unpenalized so that all of them count
            // in full.
            val penalizedAsApplied = if (useStackingPenalty) effects else effects.map {
                AppliedEffect(it.magnitude, it.operation, isStackingPenalized = false)
            }
            // A combined multiplier of 1.25 gives 25.0, and one of 0.8 gives -20.0.
            100 * (multiplier(penalizedAsApplied) - 1)
        }
        // Subtractions are summed as positive magnitudes; the sign is applied when the text is
        // made. Any other operation takes the last effect's magnitude.
        Operation.ADD, Operation.SUBTRACT -> effects.sumOf { it.magnitude }
        else -> effects.last().magnitude
    }
}


/**
 * The text of the effect of a [magnitude] (see [cumulativeMagnitude]) by [operation]: a percentage for multiplications,
 * else the value as [absoluteValue] gives it from the magnitude, whether to show its sign, and [isCellDisplay].
 */
fun effectMagnitudeAsText(
    magnitude: Double,
    operation: Operation,
    forceSign: Boolean,
    absoluteValue: (Double, Boolean, Boolean) -> String,
    isCellDisplay: Boolean = false
): String = when (operation) {
    in MULTIPLICATIONS -> magnitude.asStandardPercentage(isCellDisplay, forceSign)
    Operation.ADD -> absoluteValue(magnitude, forceSign, isCellDisplay)
    // Negated so that a subtraction reads as a decrease. Other operations are shown without a
    // forced sign.
    Operation.SUBTRACT -> absoluteValue(-magnitude, forceSign, isCellDisplay)
    else -> absoluteValue(magnitude, false, isCellDisplay)
}

/**
 * Each magnitude is formatted as by effectMagnitudeAsText, and the results are separated by
 * spaces.
 */
fun effectMagnitudeListAsText(
    magnitudes: List<Double>,
    operation: Operation,
    forceSign: Boolean,
    absoluteValue: (Double, Boolean, Boolean) -> String,
    isCellDisplay: Boolean = false
): String = magnitudes.joinToString(" ") { effectMagnitudeAsText(it, operation, forceSign, absoluteValue, isCellDisplay) }

fun effectMagnitudeRangeAsText(
    min: Double,
    max: Double,
    operation: Operation,
    forceSign: Boolean,
    absoluteValue: (Double, Boolean, Boolean) -> String,
    isCellDisplay: Boolean = false
): String {
    val minText = effectMagnitudeAsText(min, operation, forceSign, absoluteValue, isCellDisplay)
    // Equal ends give one value; otherwise the text is "min…max".
    return if (min == max) minText else "$minText…${effectMagnitudeAsText(max, operation, forceSign, absoluteValue, isCellDisplay)}"
}

/**
 * The text of the effects' magnitude together, stacking-penalized; a percentage change is shown inverted for an
 * [isInvertedProperty] (an absolute one is left to [absoluteValue]). Null if there is no magnitude to show.
 */
fun Collection<AppliedEffect>.effectMagnitudeAsText(
    isInvertedProperty: Boolean,
    isCellDisplay: Boolean,
    absoluteValue: (Double, Boolean, Boolean) -> String
): String? {
    val operation = operation() ?: return null
    // A zero combined magnitude shows nothing. For an inverted property only a percentage is
    // negated, so +10% is shown as -10%; an absolute value is left as it is.
    val magnitude = cumulativeMagnitude(this, useStackingPenalty = true)?.takeIf { it != 0.0 } ?: return null
    return effectMagnitudeAsText(
        if (isInvertedProperty && (operation in MULTIPLICATIONS)) -magnitude else magnitude,
        operation,
        forceSign = true,
        absoluteValue,
        isCellDisplay
    )
}


/**
 * The chance, from 0 to 1, that at least one of [drones] of an ECM strength of [ecmStrength] jams sensors of
 * [sensorStrength] in a cycle.
 */
internal fun jamChance(ecmStrength: Double, sensorStrength: Double, drones: Int): Double =
    1 - (1 - min(1.0, ecmStrength / sensorStrength)).pow(drones)

/**
 * The chance, from 0 to 1, that the drone group jams [targetFit] in a cycle; null if it has no ECM strength against
 * the target's sensors.
 */
fun jamChance(droneGroup: DroneGroup, targetFit: Fit): Double? {
    val sensors = targetFit.targeting.sensors
    // Null when the drones have no strength against the target's sensor type, or that strength is
    // not positive.
    val ecmStrength = droneGroup.ecmStrength[sensors.type]?.value?.takeIf { it > 0 } ?: return null
    // Each drone jams with chance min(1, ecm/sensor). Strength 3 against 12 with 2 drones gives 1
    // - 0.75² = 0.4375. No drones gives 0, and ECM at or above the sensor strength gives 1.
    return jamChance(ecmStrength, sensors.strength.value, droneGroup.size)
}
