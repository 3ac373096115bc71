/*
 * Builds a comparator that sorts attribute mutations by a fixed priority, starting with damage
 * bonuses, then repair, range and tracking attributes, and ending with fitting costs. Each invoke
 * reads the attribute definitions from the global EVE data and turns the listed attributes' ids
 * into a position map with associateWithIndex. It then compares mutations by the position of their
 * attribute.
 */
package ixlavik.ui.fiteditor

import eve.data.AttributeMutation
import eve.data.DamageType
import ixlavik.IxlavikContext
import ixlavik.fitting.utils.associateWithIndex

internal object AttributeMutationComparator: () -> Comparator<AttributeMutation> {
    /**
     * A mutation whose attribute id is not in the list gets a null key, and compareBy places null
     * keys before any position. So unlisted attributes sort ahead of all listed ones, while
     * positions 0 and 5 keep that order.
     */
    override fun invoke(): Comparator<AttributeMutation> = run {
        val attributes = IxlavikContext.eveData.attributes
        // Mutations are ordered by the position of their attribute in this list
        listOf(
            attributes.damageMultiplier,
            attributes.droneDamageBonus,
            attributes.missileDamageMultiplierBonus,
            attributes.shieldBoost,
            attributes.armorRepairAmount,
            attributes.maxRange,
            attributes.falloff,
            attributes.trackingSpeed,
            attributes.armorHPBonusAdd,
            attributes.capacitorBonus,
            attributes.energyNeutralizerAmount,
            attributes.maxVelocity,
            attributes.structureResonanceBonus[DamageType.EM],
            attributes.structureResonanceBonus[DamageType.THERMAL],
            attributes.structureResonanceBonus[DamageType.KINETIC],
            attributes.structureResonanceBonus[DamageType.EXPLOSIVE],
            attributes.shieldHp,
            attributes.armorHp,
            attributes.structureHp,
            attributes.duration,
            attributes.reloadTime,
            attributes.speedFactor,
            attributes.speedMultiplier,
            attributes.signatureRadiusAdd,
            attributes.capacitorNeed,
            attributes.signatureRadiusBonus,
            attributes.massAddition,
            attributes.power,
            attributes.cpu,
        ).map { it.id }.associateWithIndex().let { indices -> compareBy { indices[it.attributeId] } }
    }
}
