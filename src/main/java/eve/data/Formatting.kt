package eve.data

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.roundToLong


// Texts of values with their units, as the screens show them. The sign flags add a "+" to non-negative numbers;
// negative numbers always show their "-".


/**
 * Returns [number] with a "+" prefixed if [withSign] and it doesn't start with "-".
 */
fun addSign(number: String, withSign: Boolean): String =
    if (withSign && !number.startsWith("-")) "+$number" else number


/**
 * The call inside is the member toString() with no arguments, so this does not call itself.
 */
fun Int.toString(withSign: Boolean): String = addSign(toString(), withSign)


/**
 * The plain text of a [BigDecimal], without trailing zeros or exponent; "0" for negative zero.
 */
private fun BigDecimal.toPlainText(): String =
    if (signum() == 0) "0" else stripTrailingZeros().toPlainString()


/**
 * Returns the number rounded to at most [precision] decimal places, e.g. 1.25 with precision 1 is "1.3", 2.0 is "2".
 */
fun Double.toDecimalWithPrecisionAtMost(precision: Int): String =
    toBigDecimal().setScale(precision, RoundingMode.HALF_UP).toPlainText()

/**
 * Without its own JVM name, this and the extension above would both compile to static methods
 * taking (double, int) in one file class and clash.
 */
@JvmName("toDecimalWithPrecisionAtMostOf")
fun toDecimalWithPrecisionAtMost(value: Double, precision: Int): String = value.toDecimalWithPrecisionAtMost(precision)


/**
 * Returns the number rounded to at most [digits] significant digits, without exponent, e.g. 0.123456 with 5 digits is
 * "0.12346".
 */
fun Double.toDecimalWithSignificantDigitsAtMost(digits: Int): String =
    toBigDecimal().round(MathContext(digits, RoundingMode.HALF_UP)).toPlainText()


/**
 * Returns the number rounded to [digits] significant digits, but never rounding its integer part; e.g. 12345.6 with 4
 * digits is "12346", 1.23456 is "1.235". Large numbers get a "k" or "M" suffix when [abbreviate]d: 12345.6 is "12.3k".
 */
private fun Double.toNumberText(digits: Int = 4, abbreviate: Boolean = false): String {
    val magnitude = absoluteValue
    // Only values of 10,000 and more are shortened; smaller ones keep the significant-digit rule
    // below even when abbreviating.
    if (abbreviate && (magnitude >= 10_000)) {
        // From 10,000,000 on, millions with one decimal, e.g. 25,400,000 is "25.4M"; from 10,000
        // on, thousands, e.g. 12345.6 is "12.3k". The sign stays with the scaled value.
        return if (magnitude >= 10_000_000)
            (this / 1_000_000).toDecimalWithPrecisionAtMost(1) + "M"
        else
            (this / 1_000).toDecimalWithPrecisionAtMost(1) + "k"
    }
    // Digits of the rounded integer part; below 1 there are none, so all the significant digits go
    // to decimals, e.g. 0.0123456 is "0.01235".
    val integerDigits = if (magnitude < 1) 0 else magnitude.roundToLong().toString().length
    // With 4 digits, 12345.6 would round to "12350" by significant digits; showing the rounded
    // integer keeps every integer digit instead.
    return if (integerDigits >= digits)
        roundToLong().toString()
    else
        toDecimalWithSignificantDigitsAtMost(digits)
}


/**
 * The number's text with the units appended, after a space, when [units] is not null.
 */
private fun Double.formatted(
    units: String?,
    withSign: Boolean = false,
    digits: Int = 4,
    abbreviate: Boolean = false
): String {
    // The sign is added after rounding, and a value that rounds to zero has lost its "-", so it
    // gets "+0".
    val number = addSign(toNumberText(digits, abbreviate), withSign)
    return if (units == null) number else "$number $units"
}


/**
 * The cell display turns on the k/M shortening.
 */
fun Double.asHitPoints(asEffectiveHitPoints: Boolean = false, withSign: Boolean = false, isCellDisplay: Boolean = false) =
    formatted(if (asEffectiveHitPoints) "EHP" else "HP", withSign = withSign, abbreviate = isCellDisplay)

fun Double.asHitpointsPerSecond(asEffectiveHitPoints: Boolean = false, isCellDisplay: Boolean = false) =
    formatted(if (asEffectiveHitPoints) "EHP/s" else "HP/s", abbreviate = isCellDisplay)


/**
 * A distance in meters; 10 km and more is shown in km.
 */
fun Double.asDistance(withUnits: Boolean = true, withSign: Boolean = false): String = when {
    // Without units the number stays in meters, never km, however large.
    !withUnits -> formatted(null, withSign = withSign)
    // Km with one decimal, e.g. 12345 m is "12.3 km"; below 10,000 m it is meters with 4
    // significant digits.
    absoluteValue >= 10_000 -> addSign((this / 1000).toDecimalWithPrecisionAtMost(1), withSign) + " km"
    else -> formatted("m", withSign = withSign)
}

/**
 * A distance in astronomical units.
 */
fun Double.asDistanceAu() = formatted("AU")

/**
 * maxSigFigs is the number of significant digits; integer digits are never rounded away.
 */
fun Double.asSpeed(withUnits: Boolean = true, withSign: Boolean = false, maxSigFigs: Int = 4) =
    formatted(if (withUnits) "m/s" else null, withSign = withSign, digits = maxSigFigs)

fun Double.asWarpSpeed(withSign: Boolean = false) = formatted("AU/s", withSign = withSign)


/**
 * A duration in milliseconds, shown in seconds.
 */
fun Double.asTimeSec(withSign: Boolean = false) =
    addSign((this / 1000).toDecimalWithPrecisionAtMost(2), withSign) + " s"

/**
 * A duration in milliseconds, in hours, minutes and seconds, e.g. "1h 5m" or "2m 35s".
 */
fun Double.asTime(): String {
    // Rounded to whole seconds first, e.g. 3,905,400 ms is 3905 s, which splits into 1 h, 5 m and
    // 5 s.
    val seconds = (this / 1000).roundToLong()
    // Zero parts are dropped, so 3,900,000 ms is "1h 5m", not "1h 5m 0s".
    val parts = listOf(seconds / 3600 to "h", (seconds % 3600) / 60 to "m", seconds % 60 to "s")
        .filter { (amount, _) -> amount != 0L }
    // Durations under half a second leave no parts.
    return if (parts.isEmpty()) "0s" else parts.joinToString(" ") { (amount, unit) -> "$amount$unit" }
}

/**
 * A time in seconds to align, e.g. "6.53 s".
 */
fun Double.asAlignTime(withUnits: Boolean = true, units: String = "s"): String {
    // Unlike asTimeSec, the value is already in seconds and is not divided by 1000.
    val number = toDecimalWithPrecisionAtMost(2)
    return if (withUnits) "$number $units" else number
}


fun Double.asSensorStrength(withSign: Boolean = false) = formatted("pts", withSign = withSign)

fun Int.asWarpDisruptionStrength(withUnits: Boolean = true) = if (withUnits) "$this pts" else toString()

fun Double.asSignatureRadius(withUnits: Boolean = true, withSign: Boolean = false) =
    formatted(if (withUnits) "m" else null, withSign = withSign)

fun Double.asTrackingSpeed(withSign: Boolean = false) = formatted("rad/s", withSign = withSign)


/**
 * An amount of damage, which has no units; [abbreviate] shortens large amounts, e.g. to "12.3k".
 */
fun Double.asDamage(abbreviate: Boolean = false, withSign: Boolean = false) =
    formatted(null, withSign = withSign, abbreviate = abbreviate)

fun Double.asDps(abbreviate: Boolean = false) = formatted("dps", abbreviate = abbreviate)


fun Double.asVolume(withSign: Boolean = false) = formatted("m³", withSign = withSign)

fun Double.asVolumePerHour(withUnits: Boolean = true, withSign: Boolean = false) =
    formatted(if (withUnits) "m³/h" else null, withSign = withSign)

/**
 * The amount mined per hour, and what is wasted with it, if anything: "X m³/h" or "X+Y m³/h".
 */
fun MiningInfo.asMinedAndWastedAmounts(): String {
    val residue = residuePerHour
    // A null or zero residue shows only the mined amount; otherwise the units appear once, at the
    // end, e.g. "120+30 m³/h".
    return if ((residue == null) || (residue == 0.0))
        minedPerHour.asVolumePerHour()
    else
        minedPerHour.asVolumePerHour(withUnits = false) + "+" + residue.asVolumePerHour()
}


/**
 * Capacitor energy in GJ; unless [abbreviate]d, with more precision.
 */
fun Double.asCapacitorEnergy(withSign: Boolean = false, abbreviate: Boolean = true) =
    formatted("GJ", withSign = withSign, digits = if (abbreviate) 4 else 6, abbreviate = abbreviate)

/**
 * Unabbreviated values get 6 significant digits instead of 4.
 */
fun Double.asCapacitorEnergyPerSecond(abbreviate: Boolean = true) =
    formatted("GJ/s", digits = if (abbreviate) 4 else 6, abbreviate = abbreviate)

fun Double.asPower(withSign: Boolean = false) = formatted("MW", withSign = withSign)

fun Double.asCpu(withSign: Boolean = false) = formatted("tf", withSign = withSign)

fun Double.asDroneBandwidth(withUnits: Boolean = true, withSign: Boolean = false) =
    formatted(if (withUnits) "Mbit/s" else null, withSign = withSign)

fun Int.asDroneCapacity(withUnits: Boolean = true, withSign: Boolean = false): String {
    val number = toString(withSign)
    return if (withUnits) "$number m³" else number
}


/**
 * A mass in kg, shown in tonnes.
 */
fun Double.asShipMass(withSign: Boolean = false) = (this / 1000).formatted("t", withSign = withSign)

/**
 * A factor, e.g. "1.25x".
 */
fun Double.asMultiplicationFactor(withSign: Boolean = false) = formatted(null, withSign = withSign) + "x"

/**
 * The number rounded to an integer.
 */
fun Double.asIntNumber(withSign: Boolean = false) = roundToInt().toString(withSign)

/**
 * A number of whole units (rounded up), e.g. "1 unit" or "3 units".
 */
fun Double.asUnits(withSign: Boolean = false): String {
    // ceil rounds toward positive infinity, so 2.1 is 3 units and -1.5 is -1 unit.
    val units = ceil(this).toInt()
    // Singular only for exactly 1 or -1; 0 is "0 units".
    return units.toString(withSign) + if (units.absoluteValue == 1) " unit" else " units"
}


/**
 * A percentage (of 100), with exactly [decimalPlaces] decimals, e.g. "45%".
 */
fun Double.asPercentage(decimalPlaces: Int) = String.format(Locale.ROOT, "%.${decimalPlaces}f%%", this)

/**
 * A percentage (of 100), with at most [precision] decimals, e.g. "12.5%".
 */
fun Double.asPercentageWithPrecisionAtMost(precision: Int, withSign: Boolean = false) =
    addSign(toDecimalWithPrecisionAtMost(precision), withSign) + "%"

/**
 * A fraction (of 1) as a percentage, with exactly [precision] decimals, e.g. 0.354 with precision 0 is "35%".
 */
fun Double.fractionAsPercentage(precision: Int) = (this * 100).asPercentage(precision)

/**
 * Widening a Float adds binary noise, e.g. 0.1f becomes 0.10000000149011612; the fixed decimals of
 * asPercentage hide it.
 */
fun Float.fractionAsPercentage(precision: Int) = toDouble().fractionAsPercentage(precision)
