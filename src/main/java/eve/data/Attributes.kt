/*
 * Holds dogma attributes, which store raw double values and turn them into a typed value through a
 * converter, and a registry that looks them up by id or by name. When the registry is built, it
 * looks up by name each attribute the program reads and casts it to a double attribute. If any of
 * those names is absent, construction fails with IllegalStateException.
 */
package eve.data

import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum


/**
 * A dogma attribute; its values are stored as doubles and read as [T].
 * Attributes are equal when their ids are.
 */
class Attribute<T> internal constructor(
    val id: Int,
    val name: String,
    val defaultValue: Double,
    val isStackable: Boolean,
    val highIsGood: Boolean,
    private val fromDouble: (Double) -> T
) {

    /**
     * Converts a raw attribute value to the attribute's type.
     */
    fun valueOf(value: Double): T = fromDouble(value)

    /**
     * Only the id is compared, so attributes with the same id are equal even if their names,
     * defaults or converters differ.
     */
    override fun equals(other: Any?) = (other is Attribute<*>) && (other.id == id)

    override fun hashCode() = id

    override fun toString() = name

}


/**
 * All the attributes in the data, by id and by name, and the ones the program reads by name.
 */
class Attributes internal constructor(attributes: Collection<Attribute<*>>) {

    /**
     * With duplicate ids, associateBy keeps the last attribute.
     */
    private val byId: Map<Int, Attribute<*>> = attributes.associateBy { it.id }

    /**
     * With duplicate names, the last attribute wins here too.
     */
    private val byName: Map<String, Attribute<*>> = attributes.associateBy { it.name }

    /**
     * All the attributes.
     */
    val all: Collection<Attribute<*>> get() = byId.values

    /**
     * Unlike the lookup by name, an unknown id throws instead of returning null.
     */
    operator fun get(id: Int): Attribute<*> = byId[id] ?: throw IllegalArgumentException("No attribute with id $id")

    operator fun get(name: String): Attribute<*>? = byName[name]

    /**
     * Generic erasure means the cast is not checked when it runs.
     */
    @Suppress("UNCHECKED_CAST")
    private fun double(name: String) = (get(name) ?: throw IllegalStateException("Missing attribute $name")) as Attribute<Double>

    /**
     * These initialisers run in declaration order and read byName, so they must stay below it.
     */
    val damageMultiplier = double("damageMultiplier")
    val droneDamageBonus = double("droneDamageBonus")
    val missileDamageMultiplierBonus = double("missileDamageMultiplierBonus")
    /**
     * Some property names differ from the data names they read, e.g. "shieldBonus" here.
     */
    val shieldBoost = double("shieldBonus")
    val armorRepairAmount = double("armorDamageAmount")
    val maxRange = double("maxRange")
    val falloff = double("falloff")
    val trackingSpeed = double("trackingSpeed")
    val armorHPBonusAdd = double("armorHPBonusAdd")
    val capacitorBonus = double("capacitorBonus")
    val energyNeutralizerAmount = double("energyNeutralizerAmount")
    val maxVelocity = double("maxVelocity")
    val shieldHp = double("shieldCapacity")
    val armorHp = double("armorHP")
    val structureHp = double("hp")
    val duration = double("duration")
    val reloadTime = double("reloadTime")
    val speedFactor = double("speedFactor")
    val speedMultiplier = double("speedMultiplier")
    val signatureRadiusAdd = double("signatureRadiusAdd")
    val capacitorNeed = double("capacitorNeed")
    val signatureRadiusBonus = double("signatureRadiusBonus")
    val massAddition = double("massAddition")
    val power = double("power")
    val cpu = double("cpu")
    val shieldBoostMultiplier = double("shieldBoostMultiplier")
    val armorDamageAmountBonus = double("armorDamageAmountBonus")
    val capacitorCapacityBonus = double("capacitorCapacityBonus")
    val trackingSpeedBonus = double("trackingSpeedBonus")
    val rangeSkillBonus = double("rangeSkillBonus")
    val falloffBonus = double("falloffBonus")
    val aoeCloudSizeBonus = double("aoeCloudSizeBonus")
    val velocityBonus = double("velocityBonus")
    val damageMultiplierBonus = double("damageMultiplierBonus")

    /**
     * The hull resonance multipliers of damage controls, by damage type.
     */
    val structureResonanceBonus: ValueByEnum<DamageType, Attribute<Double>> = valueByEnum {
        // Capitalises the display name, e.g. "Thermal" gives "hullThermalDamageResonance" and "EM"
        // gives "hullEmDamageResonance".
        double("hull${it.displayName.lowercase().replaceFirstChar(Char::uppercase)}DamageResonance")
    }

}
