/*
 * Checks the rules FittingEngine applies when items modify one another: module state gating
 * effects, skill levels, stacking penalties, charges, effects from other fits, pinned values and
 * the all-or-nothing FitSavingModificationScope. Each test changes fits through modify, which runs
 * a block in the engine's ModificationScope. It then compares a computed value with one rebuilt
 * from the types' raw attributes. Fits only affect each other when a test links them with
 * addHostileEffect.
 */
package ixlavik.fitting

import eve.data.Attribute
import eve.data.EveData
import ixlavik.FitSavingModificationScope
import kotlinx.coroutines.runBlocking
import kotlin.math.exp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue


class FittingEngineTest {

    private val eveData = EVE_DATA
    private val engine = FittingEngine(eveData)

    private fun module(name: String) = eveData.moduleTypeOrNull(name)!!

    private fun <R> modify(block: FittingEngine.ModificationScope.() -> R) = runBlocking { engine.modify(block) }

    /**
     * Defaults to an empty Rifter, so newFit() serves as the unmodified fit that changed values
     * are compared with.
     */
    private fun newFit(shipName: String = "Rifter", vararg moduleNames: String) = modify {
        newFit(eveData.shipTypeOrNull(shipName)!!).also { fit ->
            moduleNames.forEachIndexed { index, name -> fit.fitModule(module(name), index) }
        }
    }

    /**
     * Reads the attribute straight from the item's type, so no effect or skill has changed it.
     * getValue throws if the type lacks the attribute.
     */
    private fun FitItem.raw(attributeName: String) = itemType!!.attributeValues.getValue(attribute(attributeName))

    @Test
    fun `module state gates its effects`() {
        val fit = newFit("Rifter", "Multispectrum Shield Hardener I")
        val hardener = fit.modules.all.single()
        val shieldEmResonance = { fit.ship.value("shieldEmDamageResonance") }
        val bonus = hardener.raw("emDamageResistanceBonus")

        // Online is the baseline: the hardener's bonus is not applied, so the resonance equals the
        // ship type's.
        modify { hardener.setState(Module.State.ONLINE) }
        val baseResonance = shieldEmResonance()
        assertEquals(fit.ship.raw("shieldEmDamageResonance"), baseResonance)

        modify { hardener.setState(Module.State.ACTIVE) }
        // Active applies the bonus as a percent. For example, a bonus of -20 on 0.8 gives 0.64.
        assertEquals(baseResonance * (1 + bonus / 100), shieldEmResonance(), 1e-9)

        modify { hardener.setState(Module.State.OVERLOADED) }
        // Overloading first scales the bonus itself by overloadHardeningBonus percent. For
        // example, -20 with 10 becomes -22.
        val overloadedBonus = bonus * (1 + hardener.raw("overloadHardeningBonus") / 100)
        assertEquals(baseResonance * (1 + overloadedBonus / 100), shieldEmResonance(), 1e-9)
    }

    @Test
    fun `skill level changes a ship bonus`() {
        val skill = eveData.skillTypes.single { it.name == "Minmatar Frigate" }
        val fit = modify {
            // The skill set's function gives null for every skill, so the ship bonus has no
            // trained level before setLevels.
            val skillSet = newSkillSet { null }
            newFit(eveData.shipTypeOrNull("Rifter")!!, skillSet).also { it.fitModule(module("200mm AutoCannon I"), 0) }
        }
        val autocannon = fit.modules.all.single()
        val rateOfFire = autocannon.activationDuration!!.value

        modify { fit.character.skillSet.setLevels(listOf(skill to 5)) }
        val bonusPerLevel = fit.ship.raw("shipBonusMF")
        // The bonus per level times 5 is a percent change in activation duration. For example, -5
        // per level leaves 0.75 of the base.
        assertEquals(rateOfFire * (1 + 5 * bonusPerLevel / 100), autocannon.activationDuration!!.value, 1e-9)
    }

    @Test
    fun `identical non-stackable modifiers are stacking-penalized and stackable ones are not`() {
        val fit = newFit("Rifter", "200mm AutoCannon I", "Gyrostabilizer I", "Gyrostabilizer I")
        // Takes the first two modules in fitting order: the autocannon and the first
        // gyrostabilizer.
        val (autocannon, gyrostabilizer) = fit.modules.all
        val damageMultiplier = autocannon.damageMultiplier!!.value
        // Shows that the gyrostabilizer's effects target the autocannon's damageMultiplier
        // property.
        assertTrue(autocannon.damageMultiplier!! in gyrostabilizer.appliedEffectsByTargetProperty().keys)
        // With both gyrostabilizers offline, damageMultiplier falls back to its unmodified value,
        // and the expected figure is rebuilt from that.
        modify { fit.modules.all.drop(1).forEach { it.setState(Module.State.OFFLINE) } }
        val multiplier = gyrostabilizer.raw("damageMultiplier")
        // The second identical modifier keeps exp(-(1/2.67)^2), about 0.869, of its bonus. For
        // example, a multiplier of 1.1 counts as 1 + 0.1 * 0.869 = 1.0869.
        val penalizedSecond = 1 + (multiplier - 1) * exp(-(1 / 2.67) * (1 / 2.67))
        assertEquals(autocannon.damageMultiplier!!.value * multiplier * penalizedSecond, damageMultiplier, 1e-9)

        // These rigs are not penalized, so two of them apply the full bonus twice; +5% twice gives
        // 1.1025.
        val rigs = newFit("Rifter", "Medium Core Defense Field Extender I", "Medium Core Defense Field Extender I")
        val bonus = 1 + rigs.modules.all.first().raw("shieldCapacityBonus") / 100
        assertEquals(newFit().ship.value("shieldCapacity") * bonus * bonus, rigs.ship.value("shieldCapacity"), 1e-9)
    }

    @Test
    fun `a charge changes its module`() {
        val fit = newFit("Rifter", "Light Neutron Blaster I")
        val blaster = fit.modules.all.single()
        val optimalRange = blaster.optimalRange!!.value
        val charge = modify { blaster.setCharge(eveData.chargeTypeOrNull("Antimatter Charge S")!!) }
        // The charge multiplies the blaster's optimal range by its weaponRangeMultiplier.
        assertEquals(optimalRange * charge.raw("weaponRangeMultiplier"), blaster.optimalRange!!.value, 1e-9)

        // Removing the charge restores exactly the range it had before.
        modify { blaster.removeCharge() }
        assertEquals(optimalRange, blaster.optimalRange!!.value)
    }

    @Test
    fun `remote hostile modules change the target fit`() {
        val target = newFit()
        val attacker = newFit("Rifter", "Stasis Webifier I")
        val web = attacker.modules.all.single()
        val velocity = target.ship.value("maxVelocity")

        // The returned effect links the attacker's web to the target; removeHostileEffect takes
        // exactly that effect back.
        val effect = modify { target.addHostileEffect(attacker, null) }
        // For example, a speedFactor of -60 leaves 40% of the velocity.
        assertEquals(velocity * (1 + web.raw("speedFactor") / 100), target.ship.value("maxVelocity"), 1e-9)
        modify { target.removeHostileEffect(effect) }
        assertEquals(velocity, target.ship.value("maxVelocity"))

        // addModuleEffect puts the lone module into the target's auxiliaryFit and returns it; the
        // !! fails the test if it gives null.
        val painter = modify { target.addModuleEffect(module("Target Painter I"), null)!! }
        // Compared with a fresh Rifter's radius, since the target's own radius is already painted.
        val signatureRadius = newFit().ship.signatureRadius.value * (1 + painter.raw("signatureRadiusBonus") / 100)
        assertEquals(signatureRadius, target.ship.signatureRadius.value, 1e-9)
        assertEquals(painter, target.auxiliaryFit!!.modules.all.single())
    }

    @Test
    fun `a pinned value overrides the computed one until cleared`() {
        val fit = newFit()
        @Suppress("UNCHECKED_CAST")
        val attribute = fit.ship.attribute("signatureRadius") as Attribute<Double>
        val signatureRadius = fit.ship.signatureRadius.value

        // The pin holds signatureRadius at 1000 whatever the engine computes; passing null removes
        // the pin.
        modify { fit.ship.setPinnedPropertyValue(attribute, 1000.0) }
        assertEquals(1000.0, fit.ship.signatureRadius.value)
        modify { fit.ship.setPinnedPropertyValue(attribute, null) }
        assertEquals(signatureRadius, fit.ship.signatureRadius.value)
    }

    @Test
    fun `a fit-saving scope refuses to modify an unrelated fit, and nothing of the modification is applied`() {
        val savedFit = newFit()
        val unrelatedFit = newFit()
        val webifier = module("Stasis Webifier I")
        // Changing unrelatedFit inside a scope bound to savedFit throws IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> {
            modify {
                with(FitSavingModificationScope(savedFit, this)) {
                    savedFit.fitModule(webifier, 0)
                    unrelatedFit.fitModule(webifier, 0)
                }
            }
        }
        // Neither fit has the webifier, so the module fitted to savedFit before the failure was
        // rolled back as well.
        assertTrue(savedFit.modules.all.isEmpty() && unrelatedFit.modules.all.isEmpty())
    }

    private companion object {
        val EVE_DATA: EveData by lazy { EveData.loadStandard() }
    }

}
