package ixlavik.fitting

import eve.data.ModuleSlotType
import eve.data.utils.ValueByEnum
import eve.data.utils.valueByEnum
import kotlin.math.roundToInt


/**
 * The ship's fitting resources and how much of them the fit's modules use.
 */
class FittingResources internal constructor(private val fit: Fit) {

    /**
     * Re-run on every read, so the CPU and power totals follow module state changes; offline
     * modules use neither.
     */
    private val onlineModules get() = fit.modules.all.filter { it.state >= Module.State.ONLINE }

    /**
     * In tf; used by the online modules.
     */
    val cpu: Fit.Resource<Double> = Fit.Resource(fit.ship.property("cpuOutput")) { onlineModules.sumOf { it.cpuNeed.value } }

    /**
     * In MW; used by the online modules.
     */
    val power: Fit.Resource<Double> = Fit.Resource(fit.ship.property("powerOutput")) { onlineModules.sumOf { it.powerNeed.value } }

    /**
     * Used by the rigs.
     */
    val calibration: Fit.Resource<Int> =
        Fit.Resource(fit.ship.property("upgradeCapacity")) { fit.modules.all.sumOf { it.value("upgradeCost") }.roundToInt() }

    /**
     * Turrets and launchers count against the hardpoints whatever their state. CPU and power, by
     * contrast, count only online modules.
     */
    val turretHardpoints: Fit.Resource<Int> =
        Fit.Resource(fit.ship.property("turretSlotsLeft")) { fit.modules.all.count { it.type.isTurret } }

    val launcherHardpoints: Fit.Resource<Int> =
        Fit.Resource(fit.ship.property("launcherSlotsLeft")) { fit.modules.all.count { it.type.isLauncher } }

    /**
     * The slots of each type, and how many of them modules are in.
     */
    val slots: ValueByEnum<ModuleSlotType, Fit.Resource<Int>> = valueByEnum { slotType ->
        Fit.Resource(fit.ship.property(SLOT_COUNT_ATTRIBUTES.getValue(slotType))) { fit.modules.racks.getValue(slotType).size }
    }

}
