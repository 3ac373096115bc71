package ixlavik.fitting

import eve.data.DamageType


/**
 * The ship's three layers of defense.
 */
class Defenses internal constructor(fit: Fit) {

    /**
     * Unlike the other layers, the shield also has a passive recharge.
     */
    val shield = ShieldDefense(fit)

    /**
     * Counts only active modules with an armor repair effect; for the others the rate is null,
     * which adds 0.
     */
    val armor = Fit.Defense(fit, "armorHP", resonanceAttributes("armor")) { module ->
        module.armorHpRepairedPerSecond.takeIf { module.isActiveLocalRepairer("armorRepair", "fueledArmorRepair") }
    }

    /**
     * The structure's attributes have no prefix, so with an empty layer the damage type's name
     * supplies the lowercased first letter.
     */
    val structure = Fit.Defense(fit, "hp", resonanceAttributes("")) { module ->
        module.structureHpRepairedPerSecond.takeIf { module.isActiveLocalRepairer("structureRepair") }
    }

    /**
     * Of all three layers.
     */
    val ehp: Double get() = shield.ehp + armor.ehp + structure.ehp

}


/**
 * The shield, which also recharges by itself.
 */
class ShieldDefense internal constructor(fit: Fit) : Fit.Defense(fit, "shieldCapacity", resonanceAttributes("shield"), { module ->
    perSecond(module.shieldHpBoosted?.value, module.cycleTimeMillis)
        .takeIf { module.isActiveLocalRepairer("shieldBoosting", "fueledShieldBoosting") }
}) {

    /**
     * The time to recharge from empty to (nearly) full, in ms.
     */
    val rechargeTime: AttributeProperty<Double> = fit.ship.property("shieldRechargeRate")

    /**
     * The fastest passive recharge, at 25% of the shield's HP, in HP/s.
     */
    val peakRechargeRate: Double get() = 2.5 * hp.value / (rechargeTime.value / 1000)

}


/**
 * The names of the attributes of a layer's resonances, in the order of [DamageType]; the structure's have no prefix.
 */
internal fun resonanceAttributes(layer: String) = DamageType.entries.map {
    "$layer${it.name.lowercase().replaceFirstChar(Char::uppercase)}DamageResonance".replaceFirstChar(Char::lowercase)
}


/**
 * Whether the module is active and repairs its own ship by one of [effectNames].
 */
private fun Module.isActiveLocalRepairer(vararg effectNames: String) =
    (state >= Module.State.ACTIVE) && effectNames.any(::hasEffect)
