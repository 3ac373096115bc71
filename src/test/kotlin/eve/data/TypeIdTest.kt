/*
 * Checks the type-classifying predicates against the loaded data. Each drone predicate must pick
 * out exactly its expected drones, and module and charge predicates must classify sample types by
 * group, charge and effect. Meta-group checks must separate tech and faction tiers, and the
 * implant comparators must order a mixed list.
 */
package eve.data

import eve.data.ordering.IMPLANT_NUMBERS_COMPARATOR
import eve.data.ordering.LEARNING_IMPLANTS_COMPARATOR
import eve.data.ordering.SAME_SLOT_PIRATE_IMPLANTS_COMPARATOR
import eve.data.typeid.*
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue


class TypeIdTest {

    /**
     * Collects names as a set, so each assertion also fails if a predicate matches any drone
     * beyond the ones listed.
     */
    private fun dronesWhere(predicate: (DroneType) -> Boolean) = eveData.droneTypes.filter(predicate).map { it.name }.toSet()

    @Test
    fun `each drone predicate picks its drones`() {
        // The predicates come in several shapes: top-level functions, extension properties, and
        // calls that need eveData as receiver or argument.
        assertEquals(setOf("Warrior TP-300"), dronesWhere(::isTargetPaintingDrone))
        assertEquals(setOf("Hobgoblin SD-300"), dronesWhere { it.isSensorDampeningDrone })
        assertEquals(setOf("Acolyte TD-300"), dronesWhere(::isTrackingDisruptingDrone))
        assertEquals(setOf("Hornet EC-300"), dronesWhere(::isEcmDrone))
        assertEquals(setOf("Light Shield Maintenance Bot I"), dronesWhere(::isShieldMaintenanceBot))
        assertEquals(setOf("Light Armor Maintenance Bot I"), dronesWhere { it.isArmorMaintenanceBot })
        assertEquals(setOf("Light Hull Maintenance Bot I"), dronesWhere(::isHullMaintenanceBot))
        assertEquals(setOf("Salvage Drone I"), dronesWhere(::isSalvageDrone))
        assertEquals(setOf("Berserker SW-900"), dronesWhere(eveData::isStasisWebifyingDrone))
        assertEquals(setOf("Acolyte EV-300"), dronesWhere { it.isEnergyNeutralizerDrone(eveData) })
        assertEquals(setOf("Mining Drone I"), dronesWhere(eveData::isMiningDrone))
        // Only these six count; similarly named drones such as Warrior TP-300 and Berserker SW-900
        // must be left out, since the sets have to match exactly.
        assertEquals(
            setOf("Warrior I", "Warrior II", "Valkyrie I", "Berserker I", "Ogre I", "Bouncer I"),
            dronesWhere(eveData::isCombatDrone)
        )
    }

    @Test
    fun `module predicates classify by group, charges and effects`() {
        assertTrue(module("Armor Command Burst II").isArmorCommandBurst)
        assertFalse(module("Shield Command Burst I").isArmorCommandBurst)
        assertTrue(module("Information Command Burst I").isInformationCommandBurst)
        assertTrue(module("Skirmish Command Burst I").isSkirmishCommandBurst)
        assertTrue(eveData.isCommandBurst(module("Mining Foreman Burst I")))
        // The ancillary variant counts as a shield booster, but a remote booster does not.
        assertTrue(isShieldBoosterInclAncillary(eveData, module("Medium Ancillary Shield Booster")))
        assertFalse(isShieldBoosterInclAncillary(eveData, module("Medium Remote Shield Booster I")))
        assertTrue(eveData.isRemoteShieldBoosterInclAncillary(module("Medium Ancillary Remote Shield Booster")))
        assertTrue(module("Medium Ancillary Remote Armor Repairer").isRemoteArmorRepairerInclAncillary())
        assertTrue(module("Medium Remote Capacitor Transmitter I").isRemoteCapacitorTransmitter())
        assertTrue(eveData.isRemoteStructureRepairer(module("Medium Remote Hull Repairer I")))
        assertTrue(eveData.isMissileLauncher(module("Rapid Light Missile Launcher I")))
        // Probe and bomb launchers are not missile launchers here.
        assertFalse(eveData.isMissileLauncher(module("Core Probe Launcher I")))
        assertFalse(eveData.isMissileLauncher(module("Bomb Launcher I")))
        assertTrue(eveData.isHybridWeapon(module("Light Neutron Blaster I")))
        assertTrue(eveData.isCapacitorBooster(module("Medium Capacitor Booster I")))
        assertTrue(eveData.isAncillaryShieldBooster(module("Medium Ancillary Shield Booster")))

        // Inside this scope eveData is the implicit receiver for the calls below.
        with(eveData) {
            // Mining lasers take turret hardpoints but are not turret weapons
            assertEquals(setOf("Miner I"), moduleTypes.filter { it.isTurret && !it.groupId.isTurret }.map { it.name }.toSet())
            assertTrue(module("Heavy Entropic Disintegrator I").groupId.isEntropicDisintegrator)
            assertTrue(module("Small Vorton Projector I").groupId.isVortonProjector)
            assertTrue(module("Warp Disruptor I").groupId.isWarpScrambler)
            assertTrue(module("Relic Analyzer I").groupId.isBaseHacker)
            assertTrue(module("Multispectral ECM I").isECM)
            assertTrue(module("Medium Energy Neutralizer I").isCapacitorEmission)
            // A remote armor repairer is not counted as a capacitor emission.
            assertFalse(module("Medium Remote Armor Repairer I").isCapacitorEmission)
            assertTrue(module("50MN Microwarpdrive I").isPropmodNeedingCapacitor)
        }
    }

    @Test
    fun `charge and meta group predicates`() {
        assertTrue(charge("Cap Booster 200").isCapBooster)
        assertTrue(charge("Rapid Deployment Charge").isCommandBurstCharge)
        assertTrue(charge("Core Scanner Probe I").isScannerProbe)
        assertTrue(charge("Electron Bomb").isBomb)
        // naniteRepairPaste() must return the same type as a lookup by name.
        assertEquals(charge("Nanite Repair Paste"), eveData.naniteRepairPaste())
        assertTrue(eveData.isAutoTargetingMissile(charge("Scourge Auto-Targeting Light Missile I")))
        // Only the auto-targeting variant counts, not the plain light missile.
        assertFalse(eveData.isAutoTargetingMissile(charge("Scourge Light Missile")))

        assertTrue(eveData.isTech1(charge("EMP S")))
        assertTrue(eveData.isTech2(charge("Scorch S")))
        assertTrue(eveData.isFaction(charge("Dread Guristas Antimatter Charge S")))
        assertTrue(eveData.isEmpireNavyFactionItem(charge("Caldari Navy Antimatter Charge S")))
        assertTrue(eveData.isEmpireNavyFactionItem(charge("Republic Fleet EMP S")))
        // Dread Guristas is faction but not low-tier pirate, while plain Guristas is low-tier
        // pirate but not empire navy.
        assertTrue(eveData.isLowTierPirateFactionItem(charge("Guristas Antimatter Charge S")))
        assertTrue(eveData.isLowTierPirateFactionItem(charge("Arch Angel EMP S")))
        assertFalse(eveData.isLowTierPirateFactionItem(charge("Dread Guristas Antimatter Charge S")))
        assertFalse(eveData.isEmpireNavyFactionItem(charge("Guristas Antimatter Charge S")))
    }

    @Test
    fun `implant comparators order numbered, learning and pirate implants`() {
        val names = listOf(
            "Mid-grade Crystal Alpha", "Ocular Filter - Improved", "Zainou 'Gnome' Shield Management SM-705",
            "Low-grade Crystal Alpha", "Ocular Filter - Basic", "Zainou 'Gnome' Shield Management SM-703",
            "Ocular Filter - Standard"
        )
        // Each name must resolve, or !! throws; each chained comparator breaks the ties left by
        // the one before.
        val sorted = names.map { eveData.implantTypeOrNull(it)!! }
            .sortedWith(IMPLANT_NUMBERS_COMPARATOR.then(LEARNING_IMPLANTS_COMPARATOR).then(SAME_SLOT_PIRATE_IMPLANTS_COMPARATOR))
        // Numbered implants order by number (703 before 705), learning filters by tier (Basic,
        // Standard, Improved, not alphabetically), and Low-grade comes before Mid-grade.
        assertEquals(
            listOf(
                "Low-grade Crystal Alpha", "Mid-grade Crystal Alpha",
                "Ocular Filter - Basic", "Ocular Filter - Standard", "Ocular Filter - Improved",
                "Zainou 'Gnome' Shield Management SM-703", "Zainou 'Gnome' Shield Management SM-705",
            ),
            sorted.map { it.name }
        )
        // The Basic filter's own id serves as the variation parent here, and three implants share
        // it.
        val learning = eveData.implantTypesByVariationParentTypeId(eveData.implantTypeOrNull("Ocular Filter - Basic")!!.itemId)
        assertEquals(3, learning.size)
    }

}
