/*
 * Pins the exact text of the number formatters: units, signs, rounding, significant digits,
 * abbreviation and time splitting.
 */
package eve.data

import ixlavik.ui.fiteditor.effectcolumn.ShieldHpFormat
import kotlin.test.Test
import kotlin.test.assertEquals


class FormattingTest {

    @Test
    fun `effect column formatters print signed units`() {
        // With the flag true, a positive value gets a plus sign; with it false, no sign is added.
        assertEquals("+1250 HP", ShieldHpFormat(1250.0, true))
        assertEquals("-12.5 HP", ShieldHpFormat(-12.5, true))
        assertEquals("1250 HP", ShieldHpFormat(1250.0, false))
    }

    @Test
    fun `units, precision and abbreviation`() {
        assertEquals("3125 EHP", 3125.4.asHitPoints(asEffectiveHitPoints = true))
        // Cell display abbreviates thousands: 12345 becomes 12.3k.
        assertEquals("12.3k HP", 12345.0.asHitPoints(isCellDisplay = true))
        assertEquals("24.5 EHP/s", 24.5.asHitpointsPerSecond(asEffectiveHitPoints = true))
        assertEquals("2500 m", 2500.0.asDistance())
        assertEquals("22.5 km", 22500.0.asDistance(withSign = false))
        assertEquals("+15 km", 15000.0.asDistance(withSign = true))
        assertEquals("365 m/s", 365.0.asSpeed(true))
        // By default 1234.5678 rounds to 1235; with no cap on significant figures, all the digits
        // stay.
        assertEquals("1235 m/s", 1234.5678.asSpeed())
        assertEquals("1234.5678 m/s", 1234.5678.asSpeed(true, maxSigFigs = Int.MAX_VALUE))
        // Inputs are milliseconds: 1250 gives 1.25 s.
        assertEquals("1.25 s", 1250.0.asTimeSec())
        assertEquals("+5 s", 5000.0.asTimeSec(withSign = true))
        // 155000 ms is 2 minutes 35 seconds, and 3900000 ms is 65 minutes, shown as 1h 5m.
        assertEquals("2m 35s", 155_000.0.asTime())
        assertEquals("1h 5m", 3_900_000.0.asTime())
        assertEquals("6.53 s", 6.5321.asAlignTime(true, units = "s"))
        // 1067000 divided by 1000 gives 1067 t.
        assertEquals("1067 t", 1_067_000.0.asShipMass())
        assertEquals("1.25x", 1.25.asMultiplicationFactor())
        assertEquals("+3", 3.toString(withSign = true))
        // Units round up and take a plural: 0.4 gives 1 unit, 2.1 gives 3 units.
        assertEquals("1 unit", 0.4.asUnits())
        assertEquals("3 units", 2.1.asUnits())
        assertEquals("-2 pts", (-2).asWarpDisruptionStrength(true))
        assertEquals("+25 m³", 25.asDroneCapacity(withSign = true))
        assertEquals("250 GJ", 250.0.asCapacitorEnergy())
        assertEquals("12.3457 GJ", 12.34567.asCapacitorEnergy(abbreviate = false))
        // Unabbreviated keeps 12.3457; the default cuts it to 12.35.
        assertEquals("12.35 GJ", 12.34567.asCapacitorEnergy())
        assertEquals("45%", 45.3.asPercentage(decimalPlaces = 0))
        assertEquals("+12.5%", 12.46.asPercentageWithPrecisionAtMost(1, withSign = true))
        // The fraction is scaled by 100: 0.354 becomes 35 with no decimals and 35.4 with one.
        assertEquals("35%", 0.354.fractionAsPercentage(0))
        assertEquals("35.4%", 0.354f.fractionAsPercentage(1))
    }

    @Test
    fun `mining amounts show residue only when there is some`() {
        assertEquals("1200 m³/h", MiningInfo(1200.0, null).asMinedAndWastedAmounts())
        // A null or zero residue is left out of the text.
        assertEquals("1200 m³/h", MiningInfo(1200.0, 0.0).asMinedAndWastedAmounts())
        assertEquals("1200+300 m³/h", MiningInfo(1200.0, 300.0).asMinedAndWastedAmounts())
    }

    @Test
    fun `decimal texts round without exponents or trailing zeros`() {
        assertEquals("0.92346", 0.923456789.toDecimalWithSignificantDigitsAtMost(5))
        // Leading zeros are not significant: four digits of 0.0000123456 give 0.00001235.
        assertEquals("0.00001235", 0.0000123456.toDecimalWithSignificantDigitsAtMost(4))
        assertEquals("2", 2.0.toDecimalWithPrecisionAtMost(1))
        // -0.01 rounds to zero and prints without a minus sign.
        assertEquals("0", (-0.01).toDecimalWithPrecisionAtMost(1))
        // Halves round away from zero, 1.25 to 1.3 and -1.25 to -1.3; addSign then puts a plus
        // only before the positive text.
        assertEquals("+1.3", addSign(toDecimalWithPrecisionAtMost(1.25, 1), true))
        assertEquals("-1.3", addSign(toDecimalWithPrecisionAtMost(-1.25, 1), true))
    }

}
