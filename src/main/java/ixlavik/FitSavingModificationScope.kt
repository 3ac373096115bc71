/*
 * Restricts a fitting-engine modification scope so that changes can only touch one fit and the
 * fits whose auxiliaryFitOf is that fit, forwarding each allowed change to the wrapped engine
 * scope. Creating or removing skill sets and fits is refused outright, so callers must go through
 * the contexts named in the error messages. Every other edit goes through modify, which checks the
 * fit that owns the edited object before running the same call inside the wrapped scope. Mutated
 * attribute values belong to an item type rather than a fit, so they are checked against the
 * modified fit itself.
 */
package ixlavik

import eve.data.Attribute
import eve.data.BoosterType
import eve.data.ChargeType
import eve.data.DroneType
import eve.data.EveItemType
import eve.data.ImplantType
import eve.data.ModuleSlotType
import eve.data.ModuleType
import eve.data.ShipType
import eve.data.SkillType
import eve.data.SubsystemType
import eve.data.TacticalModeType

import ixlavik.fitting.Booster
import ixlavik.fitting.CargoItem
import ixlavik.fitting.Charge
import ixlavik.fitting.DroneGroup
import ixlavik.fitting.Fit
import ixlavik.fitting.FitItemWithEnabledState
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Implant
import ixlavik.fitting.Module
import ixlavik.fitting.RemoteEffect
import ixlavik.fitting.Ship
import ixlavik.fitting.SkillSet
import ixlavik.fitting.Subsystem
import ixlavik.fitting.TacticalMode

/**
 * [FittingEngine.ModificationScope] wrapper that prevents modification of any fits other than a specified [modifiedFit].
 * Permitted modifications are delegated to [engineModificationScope].
 */
internal class FitSavingModificationScope(
    private val modifiedFit: Fit,
    private val engineModificationScope: FittingEngine.ModificationScope,
) : FittingEngine.ModificationScope {
    /**
     * This and the next four operations throw IllegalStateException on every call, whatever the
     * arguments, so this scope can never change which fits or skill sets exist.
     */
    override fun newSkillSet(levelOfSkill: (SkillType) -> Int?): SkillSet {
        error("New skill sets should be created via SkillSetsContext")
    }

    override fun SkillSet.setLevels(skillAndLevelList: Collection<Pair<SkillType, Int>>) {
        error("Skill sets should be edited via SkillSetsContext")
    }

    override fun SkillSet.remove() {
        error("Skill sets should be removed via SkillSetsContext")
    }

    override fun newFit(shipType: ShipType, skillSet: SkillSet?): Fit {
        error("New fits should be created via FitsContext.addEmpty")
    }

    override fun Fit.remove() {
        error("Fits should be removed via FitsContext.delete")
    }

    /**
     * The block runs with engineModificationScope as its receiver, so a call such as setSkillSet
     * inside it resolves against that nearer receiver and not against this wrapper; without that
     * the override would call itself again.
     */
    private fun <T> modify(fit: Fit, block: FittingEngine.ModificationScope.() -> T): T {
        // The check passes only for modifiedFit itself or a fit whose auxiliaryFitOf equals it, so
        // just one level of auxiliaryFitOf is followed. A fit auxiliary to another fit fails with
        // IllegalArgumentException before the engine scope sees the call, so nothing is changed.
        require(fit == modifiedFit || fit.auxiliaryFitOf == modifiedFit) {
            "Attempting to modify an unrelated fit in a fit-saving scope"
        }
        // The block's result is returned unchanged, so each override keeps the wrapped scope's
        // return value and its nullability.
        return block(engineModificationScope)
    }

    /**
     * Overrides whose receiver is a Fit pass that fit to modify directly.
     */
    override fun Fit.setSkillSet(skillSet: SkillSet) = modify(this) { setSkillSet(skillSet) }

    override fun Fit.setTacticalMode(tacticalModeType: TacticalModeType): TacticalMode = modify(this) {
        setTacticalMode(tacticalModeType)
    }

    override fun Fit.setSubsystem(subsystemType: SubsystemType): Subsystem = modify(this) { setSubsystem(subsystemType) }

    override fun Fit.fitModule(moduleType: ModuleType, slotIndex: Int): Module = modify(this) { fitModule(moduleType, slotIndex) }

    override fun Fit.removeModule(slotType: ModuleSlotType, slotIndex: Int) = modify(this) { removeModule(slotType, slotIndex) }

    override fun Fit.removeModule(module: Module) = modify(this) { removeModule(module) }

    /**
     * Overrides whose receiver is an item on a fit check the item's owning fit, so editing a
     * module on an unrelated fit is rejected just as editing that fit would be.
     */
    override fun Module.setState(newState: Module.State) = modify(this.fit) { setState(newState) }

    override fun Module.setCharge(charge: ChargeType): Charge = modify(this.fit) { setCharge(charge) }

    override fun Module.removeCharge() = modify(this.fit) { removeCharge() }

    override fun Fit.addDroneGroup(droneType: DroneType, size: Int, index: Int?): DroneGroup =
        modify(this) { addDroneGroup(droneType, size, index) }

    override fun Fit.removeDroneGroup(droneGroup: DroneGroup) = modify(this) { removeDroneGroup(droneGroup) }

    override fun DroneGroup.setActive(isActive: Boolean) = modify(this.fit) { setActive(isActive) }

    override fun DroneGroup.setSize(size: Int) = modify(this.fit) { setSize(size) }

    override fun Fit.addCargoItem(itemType: EveItemType, amount: Int, index: Int?): CargoItem =
        modify(this) { addCargoItem(itemType, amount, index) }

    override fun Fit.removeCargoItem(cargoItem: CargoItem) = modify(this) { removeCargoItem(cargoItem) }

    override fun CargoItem.setAmount(amount: Int) = modify(this.fit) { setAmount(amount) }

    override fun Fit.fitImplant(implantType: ImplantType): Implant = modify(this) { fitImplant(implantType) }

    override fun Fit.removeImplant(slotIndex: Int) = modify(this) { removeImplant(slotIndex) }

    override fun Fit.fitBooster(boosterType: BoosterType): Booster = modify(this) { fitBooster(boosterType) }

    override fun Booster.setSideEffectActive(sideEffect: BoosterType.SideEffect, active: Boolean) =
        modify(this.fit) { setSideEffectActive(sideEffect, active) }

    override fun Fit.removeBooster(slotIndex: Int) = modify(this) { removeBooster(slotIndex) }

    /**
     * Only the receiving fit is checked here; the source fit is not, so an effect can be taken
     * from any fit as long as it is applied to the permitted one.
     */
    override fun Fit.addCommandEffect(source: Fit, index: Int?): RemoteEffect = modify(this) { addCommandEffect(source, index) }

    override fun Fit.removeCommandEffect(effect: RemoteEffect) = modify(this) { removeCommandEffect(effect) }

    override fun Fit.addHostileEffect(source: Fit, index: Int?): RemoteEffect = modify(this) { addHostileEffect(source, index) }

    override fun Fit.removeHostileEffect(effect: RemoteEffect) = modify(this) { removeHostileEffect(effect) }

    override fun Fit.addFriendlyEffect(source: Fit, index: Int?): RemoteEffect = modify(this) { addFriendlyEffect(source, index) }

    override fun Fit.removeFriendlyEffect(effect: RemoteEffect) = modify(this) { removeFriendlyEffect(effect) }

    /**
     * The nullable Module from the engine scope is passed through as is; a null result is not
     * treated as a failure here.
     */
    override fun Fit.addModuleEffect(moduleType: ModuleType, index: Int?): Module? = modify(this) { addModuleEffect(moduleType, index) }

    override fun Fit.removeModuleEffect(module: Module) = modify(this) { removeModuleEffect(module) }

    override fun Fit.addDroneEffect(droneType: DroneType, size: Int, index: Int?): DroneGroup =
        modify(this) { addDroneEffect(droneType, size, index) }

    override fun Fit.removeDroneEffect(droneGroup: DroneGroup) = modify(this) { removeDroneEffect(droneGroup) }

    /**
     * The block body discards modify's result, so this override returns Unit after delegating.
     */
    override fun <T> Ship.setPinnedPropertyValue(attribute: Attribute<T>, value: T?) {
        modify(this.fit) { setPinnedPropertyValue(attribute, value) }
    }

    override fun <T> Module.setPinnedPropertyValue(attribute: Attribute<T>, value: T?) {
        modify(this.fit) { setPinnedPropertyValue(attribute, value) }
    }

    /**
     * Any item implementing FitItemWithEnabledState is checked through its own fit property, as
     * with modules and drone groups.
     */
    override fun FitItemWithEnabledState.setEnabled(isEnabled: Boolean) = modify(this.fit) { setEnabled(isEnabled) }

    override fun EveItemType.setMutatedAttributeValue(attribute: Attribute<*>, value: Double) {
        // The item type has no fit of its own, so the change is attributed to the modified fit
        modify(modifiedFit) { setMutatedAttributeValue(attribute, value) }
    }
}
