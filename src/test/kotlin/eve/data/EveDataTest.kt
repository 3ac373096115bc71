/*
 * Checks that the bundled game data loads and resolves: types with their groups, attributes,
 * effects and modifiers, hull properties, skill prerequisites, tactical modes and subsystems,
 * charges per module, variations, market groups and mutaplasmids. One lazily loaded instance is
 * shared by every test here. The lookup helpers fail with the looked-up name when a type is
 * missing.
 */
package eve.data

import eve.data.utils.ValueByEnum
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue


/**
 * The bundled data, loaded once for all the tests.
 */
internal val eveData: EveData by lazy { EveData.loadStandard() }

/**
 * assertNotNull returns its non-null argument, so each helper yields the type directly and fails
 * with the name as message when the lookup gives null.
 */
internal fun module(name: String) = assertNotNull(eveData.moduleTypeOrNull(name), name)
internal fun drone(name: String) = assertNotNull(eveData.droneTypeOrNull(name), name)
internal fun charge(name: String) = assertNotNull(eveData.chargeTypeOrNull(name), name)
internal fun ship(name: String) = assertNotNull(eveData.shipTypeOrNull(name), name)


class EveDataTest {

    @Test
    fun `a type resolves with its group, attributes and effects`() {
        val web = module("Stasis Webifier I")
        assertEquals("Stasis Web", web.group.name)
        assertEquals(ModuleSlotType.MEDIUM, web.slotType)
        // The webifier's speed factor is a negative percentage, -50.0.
        assertEquals(-50.0, web.attributeValue(eveData.attributes.speedFactor))
        val webEffect = web.effects.single { it.name == "remoteWebifierFalloff" }
        assertEquals(Effect.Category.TARGET, webEffect.category)
        assertTrue(eveData.isOffensive(web))
        assertFalse(eveData.isAssistive(web))

        val damageEffect = module("Gyrostabilizer I").effects.single { it.name == "projectileWeaponDamageMultiply" }
        // single() also checks that the effect has exactly one modifier.
        val modifier = damageEffect.modifiers.single()
        assertEquals(Effect.Category.ONLINE, damageEffect.category)
        assertEquals(AttributeModifier.Domain.SHIP, modifier.domain)
        assertEquals(AttributeModifier.Function.LOCATION_GROUP, modifier.function)
        assertEquals(55, modifier.groupId)  // Projectile weapons
        assertEquals(eveData.attributes.damageMultiplier, modifier.modifiedAttribute)
        assertEquals(AttributeModifier.Operation.POST_MULTIPLY, modifier.operation)
        assertFalse(modifier.modifiedAttribute.isStackable)

        // Takes the first modifier of any of the hull's effects; it must be a skill-scoped
        // percentage bonus.
        val skillModifier = ship("Rifter").effects.flatMap { it.modifiers }.first()
        assertEquals(AttributeModifier.Function.LOCATION_REQUIRED_SKILL, skillModifier.function)
        assertEquals(AttributeModifier.Operation.ADD_PERCENT, skillModifier.operation)
    }

    @Test
    fun `ship properties come from the hull's attributes`() {
        val rifter = ship("Rifter")
        with(rifter.fitting) {
            // Slot counts in high, medium, low, rig order.
            assertEquals(listOf(3, 3, 4, 3), listOf(slots.high, slots.med, slots.low, slots.rig))
            assertEquals(3, turretHardpoints)
            assertEquals(ItemSize.SMALL, rigSize)
        }
        assertEquals(SensorType.LADAR, rifter.targeting.sensors.type)
        assertEquals(625_000.0, rifter.defenses.shield.rechargeRate)
        assertEquals(1.0, rifter.defenses.shield.resonances[DamageType.EM])
        assertEquals(140.0, rifter.cargoCapacity)
        assertTrue(ship("Vexor").drones.capacity > 0)
        assertTrue(rifter.canFit(module("200mm AutoCannon I")))
        assertFalse(rifter.canFit(module("Large Trimark Armor Pump I")))
        // The auxiliary ship type can fit a remote booster but is kept out of the regular ship
        // list.
        assertTrue(eveData.auxiliaryShipType.canFit(module("Medium Remote Shield Booster I")))
        assertTrue(eveData.auxiliaryShipType !in eveData.shipTypes)
    }

    @Test
    fun `skill prerequisites resolve to loaded skills`() {
        // The loop asserts nothing itself; it fails only if skillType throws for some
        // prerequisite's id.
        for (skill in eveData.skillTypes) {
            for (required in skill.requiredSkills)
                eveData.skillType(required.skillId)
        }
        val frigateSkill = eveData.skillType(ship("Rifter").requiredSkills.single().skillId)
        assertEquals("Minmatar Frigate", frigateSkill.name)
        // The primary attribute must be one of the five character attributes.
        assertTrue(frigateSkill.primaryAttribute.name in setOf("charisma", "intelligence", "memory", "perception", "willpower"))
        // isSkillRequired takes a raw numeric skill id.
        assertTrue(module("50MN Microwarpdrive I").isSkillRequired(3454))
    }

    @Test
    fun `tactical modes and subsystems are found by ship and kind`() {
        val modes = eveData.tacticalModeTypes(ship("Svipul"))
        // One mode per kind, in the order of the enum's entries.
        assertEquals(TacticalModeType.Kind.entries, modes.values.map { it.kind })
        assertEquals("Svipul Defense Mode", modes[TacticalModeType.Kind.DEFENSE].name)

        val loki = ship("Loki")
        val subsystems: ValueByEnum<SubsystemType.Kind, List<SubsystemType>> = eveData.subsystemTypes(loki)
        assertTrue(loki.usesSubsystems)
        assertTrue(subsystems.values.all { it.isNotEmpty() })
        // The values are lists, so a kind can have several subsystems; here the defensive kind has
        // two.
        assertEquals(2, subsystems[SubsystemType.Kind.DEFENSIVE].size)
        assertTrue(subsystems[SubsystemType.Kind.CORE].single().name.startsWith("Loki Core"))
        // A hull without subsystems has no entry in the map, and usesSubsystems is false.
        assertNull(eveData.subsystemTypeByShipType[ship("Rupture")])
        assertFalse(ship("Rupture").usesSubsystems)
    }

    @Test
    fun `modules load the charges of their groups and size`() {
        // Charges are matched by group and size: EMP S is listed for the small autocannon, while a
        // small charge of another group is not.
        val charges = eveData.chargesForModule(module("200mm AutoCannon I")).map { it.name }
        assertTrue("EMP S" in charges)
        assertFalse("Antimatter Charge S" in charges)
        assertEquals(listOf("Cap Booster 200"), eveData.chargesForModule(module("Medium Capacitor Booster I")).map { it.name })
        // crystalGetsDamaged is a nullable Boolean: true for Scorch S, null for EMP S.
        assertEquals(true, charge("Scorch S").crystalGetsDamaged)
        assertNull(charge("EMP S").crystalGetsDamaged)
        assertEquals(DamageType.EXPLOSIVE, charge("Fusion S").primaryDamageType)
        // A charge without damage has a null total rather than zero.
        assertNull(charge("Cap Booster 200").totalDamage)
        assertEquals(1, module("200mm AutoCannon I").chargesConsumed)
        assertTrue(module("Stasis Webifier I").isOverloadable)
    }

    @Test
    fun `variations, market groups and mutaplasmids`() {
        val web = module("Stasis Webifier I")
        // All the types sharing the webifier's variation parent; their meta groups must be exactly
        // tech 1, tech 2 and faction.
        val family = eveData.moduleTypesByVariationParentTypeId(web.variationParentTypeId)
        with(eveData.metaGroups) {
            assertEquals(setOf(tech1.id, tech2.id, faction.id), family.map { it.metaGroupId }.toSet())
        }
        val heavyDrones = eveData.droneTypesByMarketGroup(assertNotNull(drone("Ogre I").marketGroup))
        assertEquals(setOf("Berserker I", "Ogre I"), heavyDrones.map { it.name }.toSet())

        val mutaplasmid = assertNotNull(eveData.mutaplasmidOrNull("Decayed Stasis Webifier Mutaplasmid"))
        assertEquals("Decayed", mutaplasmid.shortName)
        assertTrue(mutaplasmid in eveData.mutaplasmidsMutating(web))
        assertTrue(eveData.mutaplasmidsMutating(module("Gyrostabilizer I")).isEmpty())
        val speedFactor = eveData.attributes.speedFactor
        // Mutates the webifier under the default mutated name, overriding only the speed factor
        // with -55.0.
        val mutated = web.mutated(eveData, mutaplasmid, eveData.defaultMutatedName(web, mutaplasmid), mapOf(speedFactor to -55.0))
        assertEquals("Abyssal Stasis Webifier", mutated.name)
        assertEquals(-55.0, mutated.attributeValue(speedFactor))
        assertEquals(web, mutated.mutation?.baseType)
        assertEquals(listOf(speedFactor to -55.0), mutated.mutation?.mutatedAttributesAndValues())
        // A mutated type has no mutaplasmids that apply to it.
        assertTrue(eveData.mutaplasmidsMutating(mutated).isEmpty())
        // The abyssal name maps back to the base type; a plain name gives null.
        assertEquals(web, eveData.abyssalItemReplacement("Abyssal Stasis Webifier"))
        assertNull(eveData.abyssalItemReplacement("Stasis Webifier I"))

        assertNotNull(eveData.cargoItemTypeOrNull("Tritanium"))
        // Ship types are not cargo item types for this lookup.
        assertNull(eveData.cargoItemTypeOrNull("Rifter"))
    }

}
