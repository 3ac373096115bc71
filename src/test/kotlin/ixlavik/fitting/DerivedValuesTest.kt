/*
 * Checks the values FittingEngine derives from fits: effective hit points, turret and drone
 * damage, capacitor stability, velocity, resource use, command bursts and skill bonuses. Each test
 * builds or changes fits through modify, which runs a block in the engine's ModificationScope and
 * blocks until it ends. It then rebuilds the expected number from the items' own values and
 * compares the two within 1e-9. All tests share one lazily loaded EveData, while each test
 * instance has its own engine.
 */
package ixlavik.fitting

import eve.data.DamageType
import eve.data.EveData
import ixlavik.BuiltInSkillSets
import kotlinx.coroutines.runBlocking
import kotlin.math.ln
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue


class DerivedValuesTest {

    /**
     * JUnit makes one instance per test method, so fits from different tests never share an
     * engine.
     */
    private val engine = FittingEngine(EVE_DATA)

    private fun <R> modify(block: FittingEngine.ModificationScope.() -> R) = runBlocking { engine.modify(block) }

    /**
     * The named modules are fitted at slot indexes 0, 1, 2 and so on, in the order given.
     */
    private fun newFit(shipName: String, vararg moduleNames: String) = modify {
        newFit(EVE_DATA.shipTypeOrNull(shipName)!!).also { fit ->
            moduleNames.forEachIndexed { index, name -> fit.fitModule(EVE_DATA.moduleTypeOrNull(name)!!, index) }
        }
    }

    /**
     * Sums the item's damage attribute for every DamageType, each named by lowercasing the enum
     * name and adding "Damage"; for example, EM gives "emDamage".
     */
    private fun FitItem.damage() = DamageType.entries.sumOf { value("${it.name.lowercase()}Damage") }

    @Test
    fun `EHP follows the resist profile`() {
        val fit = newFit("Rifter", "Damage Control I")
        val armor = fit.defenses.armor
        val resonances = { armor.resonances.values.sumOf { it.value } }
        // EHP is HP over the mean of the four resonances. For example, 400 HP with every resonance
        // at 0.5 gives 400 * 4 / 2 = 800.
        val ehp = armor.hp.value * 4 / resonances()
        assertEquals(ehp, armor.ehp, 1e-9)
        // toEhp is linear in HP, so half the HP gives half the EHP.
        assertEquals(ehp / 2, armor.toEhp(armor.hp.value / 2), 1e-9)
        // The fit's EHP is the sum of the shield, armor and structure layers.
        assertEquals(fit.defenses.shield.ehp + ehp + fit.defenses.structure.ehp, fit.defenses.ehp, 1e-9)

        // The damage control multiplies each armor resonance by 0.9
        modify { fit.modules.all.single().setState(Module.State.OFFLINE) }
        // Taking the damage control offline removes the 0.9 factor, so every resonance grows by
        // 1/0.9 and EHP shrinks to 0.9 of its value.
        assertEquals(ehp * 0.9, armor.ehp, 1e-9)
        // Checks that the EHP still follows the formula with the new resonances, not only the
        // ratio.
        assertEquals(armor.hp.value * 4 / resonances(), armor.ehp, 1e-9)
    }

    @Test
    fun `DPS of a turret with its charge and of active drones`() {
        val rifter = newFit("Rifter", "200mm AutoCannon I")
        val autocannon = rifter.modules.all.single()
        // A turret without a charge has no DPS.
        assertNull(autocannon.dps)
        val charge = modify { autocannon.setCharge(EVE_DATA.chargeTypeOrNull("EMP S")!!) }
        // Volley is the turret's damage multiplier times the charge's summed damage. Dividing by
        // the activation time in seconds gives DPS; for example, a volley of 30 every 2500 ms
        // gives 12.
        val volley = autocannon.damageMultiplier!!.value * charge.damage()
        assertEquals(volley, autocannon.volleyDamage!!, 1e-9)
        assertEquals(volley / (autocannon.activationDuration!!.value / 1000), autocannon.dps!!, 1e-9)
        assertEquals(autocannon.dps!!, rifter.firepower.dps, 1e-9)
        modify { autocannon.setState(Module.State.ONLINE) }
        // A turret that is only online adds nothing to the fit's firepower.
        assertEquals(0.0, rifter.firepower.dps)

        val vexor = newFit("Vexor")
        val warriors = modify { vexor.addDroneGroup(EVE_DATA.droneTypeOrNull("Warrior I")!!, 5, null) }
        val droneVolley = warriors.damageMultiplier!!.value * warriors.damage()
        // totalDps counts all 5 drones: 5 times the volley, divided by the cycle time in seconds.
        assertEquals(5 * droneVolley / (warriors.activationDuration!!.value / 1000), warriors.totalDps!!, 1e-9)
        assertEquals(0.0, vexor.firepower.dps)
        modify { warriors.setActive(true) }
        assertEquals(warriors.totalDps!!, vexor.firepower.dps, 1e-9)
        assertEquals(5 * droneVolley, vexor.firepower.volleyDamage, 1e-9)
    }

    @Test
    fun `capacitor stability`() {
        // The Rifter's capacitor (about 250 GJ) recharges at most about 5 GJ/s; the ECM uses 72 GJ every 20 s
        val stableFit = newFit("Rifter", "Multispectral ECM I")
        val stable = stableFit.capacitor.stability
        assertIs<CapacitorStability.Stable>(stable)
        val capacity = stableFit.capacitor.capacity.value
        // minCapacityRelative is a fraction of capacity. It can be no higher than what is left
        // just after one 72 GJ activation from full; with 250 GJ, that is 178 / 250 = 0.712.
        assertTrue(stable.minCapacityRelative in 0.0..(capacity - 72) / capacity)

        // The microwarpdrive uses 180 GJ every 10 s: what is left after the first has recharged to too little by the second
        val unstable = newFit("Rifter", "50MN Microwarpdrive I").capacitor.stability
        assertIs<CapacitorStability.Unstable>(unstable)
        // The time is in milliseconds: the capacitor runs out at the second activation, 10 s in.
        assertEquals(10_000.0, unstable.timeUntilDepleted)
    }

    @Test
    fun `microwarpdrive raises max velocity`() {
        val fit = newFit("Rifter", "50MN Microwarpdrive I")
        val microwarpdrive = fit.modules.all.single()
        // The drive is online first, so the base velocity and mass are measured without its
        // effect. This is why the formula adds massAddition on top of this mass.
        modify { microwarpdrive.setState(Module.State.ONLINE) }
        val velocity = fit.propulsion.maxVelocity
        val mass = fit.propulsion.mass.value

        // Raised by its speed factor in percent, times its thrust over the ship's mass with its own
        modify { microwarpdrive.setState(Module.State.ACTIVE) }
        val thrust = microwarpdrive.value("speedBoostFactor")
        // For example, a speedFactor of 500 and a thrust of 1.5e6, on 1e6 kg plus 5e5 kg of
        // massAddition, gives 500 * 1.5e6 / 1.5e6 / 100 = 5, so the velocity is multiplied by 6.
        val bonus = microwarpdrive.value("speedFactor") * thrust / (mass + microwarpdrive.value("massAddition")) / 100
        assertEquals(velocity * (1 + bonus), fit.propulsion.maxVelocity, 1e-6)
    }

    @Test
    fun `resources can be over-used`() {
        val fit = newFit("Rifter", "Multispectral ECM I", "Multispectral ECM I", "Multispectral ECM I")
        val cpuNeed = fit.modules.all.first().cpuNeed.value
        // CPU use is the sum of every fitted module's need and is not capped at the ship's output.
        assertEquals(3 * cpuNeed, fit.fitting.cpu.used, 1e-9)
        assertTrue(fit.fitting.cpu.used > fit.fitting.cpu.total)
        assertEquals(fit.ship.value("cpuOutput"), fit.fitting.cpu.total, 1e-9)

        // Offline modules use none
        modify { fit.modules.all.first().setState(Module.State.OFFLINE) }
        assertEquals(2 * cpuNeed, fit.fitting.cpu.used, 1e-9)
    }

    @Test
    fun `the strongest command burst buffs its own fit and the fits it commands`() {
        val booster = newFit("Claymore", "Armor Command Burst II")
        val target = newFit("Claymore", "Armor Command Burst I")
        val armorEmResonance = { target.defenses.armor.resonances[DamageType.EM].value }
        val resonance = armorEmResonance()
        val (strongBuff, weakBuff) = listOf(booster, target).map { fit ->
            val burst = fit.modules.all.single()
            modify { burst.setCharge(EVE_DATA.chargeTypeOrNull("Armor Energizing Charge")!!) }
            burst.value("warfareBuff1Value")
        }
        // Resistance buffs are negative, so the stronger buff is the smaller number.
        assertTrue(strongBuff < weakBuff)
        // On its own, the target is buffed only by its own weaker burst.
        assertEquals(weakBuff, target.warfareBuffs.armorResistanceBonus.value, 1e-9)
        assertEquals(resonance * (1 + weakBuff / 100), armorEmResonance(), 1e-9)

        // Once the booster commands the target, only the strongest buff applies; the two are not
        // added together.
        modify { target.addCommandEffect(booster, null) }
        assertEquals(strongBuff, target.warfareBuffs.armorResistanceBonus.value, 1e-9)
        assertEquals(resonance * (1 + strongBuff / 100), armorEmResonance(), 1e-9)
    }

    @Test
    fun `all skills at V raise the shield and drone damage and shorten the align time`() {
        // newSkillSet takes a function that gives each skill's level. Here that function comes
        // from BuiltInSkillSets.default.
        val fit = modify { newFit(EVE_DATA.shipTypeOrNull("Rifter")!!, newSkillSet(BuiltInSkillSets.default::levelOfSkill)) }

        // Shield Management: +5% shield capacity per level, on the Rifter's 450 HP
        assertEquals(450 * 1.25, fit.defenses.shield.hp.value, 1e-9)
        // Spaceship Command (-2% per level) and Evasive Maneuvering (-5% per level) on the Rifter's agility of 3.2
        assertEquals(ln(4.0) * 1_067_000 * 3.2 * 0.9 * 0.75 / 1_000_000, fit.propulsion.alignTime, 1e-9)

        // Drone Interfacing (+10% per level) and Light Drone Operation (+5% per level, applied in code) on the Warrior I's 1.3
        val warriors = modify { fit.addDroneGroup(EVE_DATA.droneTypeOrNull("Warrior I")!!, 1, null) }
        // Gives 1.3 * 1.5 * 1.25 = 2.4375.
        assertEquals(1.3 * 1.5 * 1.25, warriors.damageMultiplier!!.value, 1e-9)
    }

    companion object {
        /**
         * Loaded once, on first use, and shared by every test in the class.
         */
        val EVE_DATA: EveData by lazy { EveData.loadStandard() }
    }

}
