package ixlavik.fitting

import eve.data.SensorType
import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum


/**
 * How the ship locks targets.
 */
class Targeting internal constructor(private val fit: Fit) {

    /**
     * In m.
     */
    val targetingRange: AttributeProperty<Double> get() = fit.ship.property("maxTargetRange")

    /**
     * In mm.
     */
    val scanResolution: AttributeProperty<Double> get() = fit.ship.property("scanResolution")

    val sensors = Sensors()

    /**
     * The ship's sensors: those of the type with the greatest strength.
     */
    inner class Sensors internal constructor() {

        private val strengths: ValueByEnum<SensorType, AttributeProperty<Double>> = valueByEnum {
            // For an entry named RADAR this gives "scanRadarStrength": the name is lowercased,
            // then its first letter is capitalized.
            fit.ship.property("scan${it.name.lowercase().replaceFirstChar(Char::uppercase)}Strength")
        }

        // On a tie, maxBy keeps the first entry in enum order. The type is recomputed on every
        // read, so it follows changes to the strengths.
        val type: SensorType get() = SensorType.entries.maxBy { strengths[it].value }

        // This follows type, so it is always the greatest of the strengths.
        val strength: AttributeProperty<Double> get() = strengths[type]

    }

}


/**
 * How strongly the ship resists electronic warfare: each a multiplier of the strength of the warfare on it.
 */
class ElectronicWarfare internal constructor(private val fit: Fit) {

    /**
     * A multiplier of the incoming strength: e.g. 0.8 lets 80% of the warfare through.
     */
    val ecmResistance: AttributeProperty<Double> get() = fit.ship.property("ECMResistance")

    val energyWarfareResistance: AttributeProperty<Double> get() = fit.ship.property("energyWarfareResistance")

    val sensorDampenerResistance: AttributeProperty<Double> get() = fit.ship.property("sensorDampenerResistance")

    val targetPainterResistance: AttributeProperty<Double> get() = fit.ship.property("targetPainterResistance")

    val weaponDisruptionResistance: AttributeProperty<Double> get() = fit.ship.property("weaponDisruptionResistance")

}
