package ixlavik.fitting

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.Snapshot
import eve.data.Attribute
import eve.data.BoosterType
import eve.data.ChargeType
import eve.data.DroneType
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ImplantType
import eve.data.ModuleSlotType
import eve.data.ModuleType
import eve.data.ShipType
import eve.data.SkillType
import eve.data.SubsystemType
import eve.data.TacticalModeType
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock


/**
 * Holds fits and skill sets and computes their values from [eveData]. They are changed only in [modify].
 */
class FittingEngine(internal val eveData: EveData) {

    /**
     * Lets one modification run at a time.
     */
    private val mutex = Mutex()

    /**
     * State list, so snapshot readers see fits being added and removed.
     */
    private val fits = mutableStateListOf<Fit>()

    /**
     * The values set for the attributes of mutated item types, overriding the types' own.
     */
    internal val mutatedValues = mutableStateMapOf<Pair<EveItemType, Attribute<*>>, Double>()

    /**
     * Shared by every fit created without a skill set. It has no skill types, and every level is
     * null.
     */
    private val noSkills by lazy { SkillSet(emptyList()) { null } }

    /**
     * Runs [block] and returns its result. Its changes are applied together when it completes, and not at all if it
     * throws; readers never see some of them without the others.
     */
    suspend fun <R> modify(block: ModificationScope.() -> R): R = mutex.withLock {
        // Running one modification at a time keeps two snapshots from writing the same state and
        // failing to apply. `block` can't suspend, so it completes inside the snapshot.
        Snapshot.withMutableSnapshot { Scope().block() }
    }

    /**
     * The changes that can be made to fits and skill sets.
     */
    interface ModificationScope {

        fun newSkillSet(levelOfSkill: (SkillType) -> Int?): SkillSet

        /**
         * Sets only the listed skills, leaving the others' levels as they are. A skill listed
         * twice keeps its last level.
         */
        fun SkillSet.setLevels(skillAndLevelList: Collection<Pair<SkillType, Int>>)

        /**
         * Discards the skill set, which no fit may use any more.
         */
        fun SkillSet.remove()

        /**
         * A fit without a skill set has no skills.
         */
        fun newFit(shipType: ShipType, skillSet: SkillSet? = null): Fit

        /**
         * Also removes the command, hostile and friendly effects other fits draw from this fit.
         */
        fun Fit.remove()

        fun Fit.setSkillSet(skillSet: SkillSet)

        fun Fit.setTacticalMode(tacticalModeType: TacticalModeType): TacticalMode

        /**
         * Replaces the subsystem of the type's kind.
         */
        fun Fit.setSubsystem(subsystemType: SubsystemType): Subsystem

        /**
         * Fits the module into the slot of its slot type, replacing the module in it, if any.
         */
        fun Fit.fitModule(moduleType: ModuleType, slotIndex: Int): Module

        fun Fit.removeModule(slotType: ModuleSlotType, slotIndex: Int)

        fun Fit.removeModule(module: Module)

        fun Module.setState(newState: Module.State)

        fun Module.setCharge(charge: ChargeType): Charge

        fun Module.removeCharge()

        /**
         * Inserts a drone group at [index] of the fit's drone groups; appends it if [index] is null.
         */
        fun Fit.addDroneGroup(droneType: DroneType, size: Int, index: Int?): DroneGroup

        fun Fit.removeDroneGroup(droneGroup: DroneGroup)

        fun DroneGroup.setActive(isActive: Boolean)

        fun DroneGroup.setSize(size: Int)

        fun Fit.addCargoItem(itemType: EveItemType, amount: Int, index: Int?): CargoItem

        fun Fit.removeCargoItem(cargoItem: CargoItem)

        fun CargoItem.setAmount(amount: Int)

        /**
         * Fits the implant into its slot, replacing the implant in it, if any.
         */
        fun Fit.fitImplant(implantType: ImplantType): Implant

        fun Fit.removeImplant(slotIndex: Int)

        fun Fit.fitBooster(boosterType: BoosterType): Booster

        fun Booster.setSideEffectActive(sideEffect: BoosterType.SideEffect, active: Boolean)

        fun Fit.removeBooster(slotIndex: Int)

        /**
         * Makes the command bursts of [source] affect this fit; [source] itself is not changed.
         */
        fun Fit.addCommandEffect(source: Fit, index: Int?): RemoteEffect

        fun Fit.removeCommandEffect(effect: RemoteEffect)

        /**
         * Makes the active offensive modules and drones of [source] affect this fit.
         */
        fun Fit.addHostileEffect(source: Fit, index: Int?): RemoteEffect

        fun Fit.removeHostileEffect(effect: RemoteEffect)

        /**
         * Makes the active assistive modules and drones of [source] affect this fit.
         */
        fun Fit.addFriendlyEffect(source: Fit, index: Int?): RemoteEffect

        fun Fit.removeFriendlyEffect(effect: RemoteEffect)

        /**
         * Adds a module affecting this fit, on its auxiliary fit; null if the module can't be fitted there.
         */
        fun Fit.addModuleEffect(moduleType: ModuleType, index: Int?): Module?

        fun Fit.removeModuleEffect(module: Module)

        /**
         * Adds a drone group affecting this fit, on its auxiliary fit.
         */
        fun Fit.addDroneEffect(droneType: DroneType, size: Int, index: Int?): DroneGroup

        fun Fit.removeDroneEffect(droneGroup: DroneGroup)

        /**
         * Overrides the computed value of the ship's attribute with [value]; null removes the override.
         */
        fun <T> Ship.setPinnedPropertyValue(attribute: Attribute<T>, value: T?)

        fun <T> Module.setPinnedPropertyValue(attribute: Attribute<T>, value: T?)

        fun FitItemWithEnabledState.setEnabled(isEnabled: Boolean)

        /**
         * Sets the value of a mutated attribute of a mutated item type, for every item of the type.
         */
        fun EveItemType.setMutatedAttributeValue(attribute: Attribute<*>, value: Double)

        /**
         * Applied in order, so an attribute given twice keeps its last value.
         */
        fun setMutatedAttributeValues(itemType: EveItemType, vararg values: Pair<Attribute<*>, Double>) {
            for ((attribute, value) in values) {
                itemType.setMutatedAttributeValue(attribute, value)
            }
        }

    }

    private inner class Scope : ModificationScope {

        override fun newSkillSet(levelOfSkill: (SkillType) -> Int?) = SkillSet(eveData.skillTypes, levelOfSkill)

        override fun SkillSet.setLevels(skillAndLevelList: Collection<Pair<SkillType, Int>>) {
            levels.putAll(skillAndLevelList)
        }

        override fun SkillSet.remove() {
            // Throws `IllegalArgumentException` if any fit in `fits` still uses the skill set.
            require(fits.none { it.skillSet == this }) { "Removing a skill set that fits use" }
        }

        override fun newFit(shipType: ShipType, skillSet: SkillSet?) =
            Fit(this@FittingEngine, shipType, skillSet ?: noSkills, auxiliaryFitOf = null).also { fits.add(it) }

        override fun Fit.remove() {
            fits.remove(this)
            for (fit in fits) {
                for (effects in listOf(fit.commandEffects, fit.hostileEffects, fit.friendlyEffects)) {
                    // Otherwise those fits would keep remote effects whose source is no longer
                    // held.
                    effects.removeAll { it.source == this }
                }
            }
        }

        override fun Fit.setSkillSet(skillSet: SkillSet) {
            this.skillSet = skillSet
        }

        override fun Fit.setTacticalMode(tacticalModeType: TacticalModeType) =
            TacticalMode(this, tacticalModeType).also { tacticalMode = it }

        override fun Fit.setSubsystem(subsystemType: SubsystemType) =
            Subsystem(this, subsystemType).also { subsystemByKind[subsystemType.kind] = it }

        override fun Fit.fitModule(moduleType: ModuleType, slotIndex: Int) =
            Module(this, moduleType, slotIndex).also { modules.racks.getValue(moduleType.slotType)[slotIndex] = it }

        override fun Fit.removeModule(slotType: ModuleSlotType, slotIndex: Int) {
            modules.racks.getValue(slotType).remove(slotIndex)
        }

        /**
         * Uses the module's own slot type and slot index.
         */
        override fun Fit.removeModule(module: Module) = removeModule(module.type.slotType, module.slotIndex)

        override fun Module.setState(newState: Module.State) {
            state = newState
        }

        /**
         * A new `Charge` replaces any charge already loaded.
         */
        override fun Module.setCharge(charge: ChargeType) = Charge(this, charge).also { loadedCharge = it }

        override fun Module.removeCharge() {
            loadedCharge = null
        }

        override fun Fit.addDroneGroup(droneType: DroneType, size: Int, index: Int?) =
            DroneGroup(this, droneType, size).also { drones.groups.add(index ?: drones.groups.size, it) }

        override fun Fit.removeDroneGroup(droneGroup: DroneGroup) {
            drones.groups.remove(droneGroup)
        }

        override fun DroneGroup.setActive(isActive: Boolean) {
            active = isActive
        }

        override fun DroneGroup.setSize(size: Int) {
            this.size = size
        }

        override fun Fit.addCargoItem(itemType: EveItemType, amount: Int, index: Int?) =
            CargoItem(this, itemType, amount).also { cargohold.items.add(index ?: cargohold.items.size, it) }

        override fun Fit.removeCargoItem(cargoItem: CargoItem) {
            cargohold.items.remove(cargoItem)
        }

        override fun CargoItem.setAmount(amount: Int) {
            this.amount = amount
        }

        override fun Fit.fitImplant(implantType: ImplantType) =
            Implant(this, implantType).also { implants.bySlot[implantType.slot] = it }

        override fun Fit.removeImplant(slotIndex: Int) {
            implants.bySlot.remove(slotIndex)
        }

        override fun Fit.fitBooster(boosterType: BoosterType) =
            Booster(this, boosterType).also { boosters.bySlot[boosterType.slot] = it }

        override fun Booster.setSideEffectActive(sideEffect: BoosterType.SideEffect, active: Boolean) {
            activeSideEffects[sideEffect] = active
        }

        override fun Fit.removeBooster(slotIndex: Int) {
            boosters.bySlot.remove(slotIndex)
        }

        /**
         * Shared by the command, hostile and friendly lists. A null index appends.
         */
        private fun Fit.addRemoteEffect(effects: MutableList<RemoteEffect>, source: Fit, index: Int?) =
            RemoteEffect(this, source).also { effects.add(index ?: effects.size, it) }

        override fun Fit.addCommandEffect(source: Fit, index: Int?) = addRemoteEffect(commandEffects, source, index)

        override fun Fit.removeCommandEffect(effect: RemoteEffect) {
            commandEffects.remove(effect)
        }

        override fun Fit.addHostileEffect(source: Fit, index: Int?) = addRemoteEffect(hostileEffects, source, index)

        override fun Fit.removeHostileEffect(effect: RemoteEffect) {
            hostileEffects.remove(effect)
        }

        override fun Fit.addFriendlyEffect(source: Fit, index: Int?) = addRemoteEffect(friendlyEffects, source, index)

        override fun Fit.removeFriendlyEffect(effect: RemoteEffect) {
            friendlyEffects.remove(effect)
        }

        /**
         * Created on the first module or drone effect. It uses the auxiliary ship type and the
         * skill set this fit has at that moment, and it isn't added to `fits`.
         */
        private fun Fit.auxiliaryFitOrNew(): Fit = auxiliaryFit
            ?: Fit(this@FittingEngine, eveData.auxiliaryShipType, skillSet, auxiliaryFitOf = this).also { auxiliaryFit = it }

        override fun Fit.addModuleEffect(moduleType: ModuleType, index: Int?): Module? {
            // Checked before the auxiliary fit is looked up, so a rejected module never creates
            // one.
            if (!eveData.auxiliaryShipType.canFit(moduleType)) return null
            val auxiliaryFit = auxiliaryFitOrNew()
            val modules = auxiliaryFit.modules.unslotted
            // Unslotted modules get slot index -1.
            return Module(auxiliaryFit, moduleType, -1).also { modules.add(index ?: modules.size, it) }
        }

        override fun Fit.removeModuleEffect(module: Module) {
            // Does nothing if the fit has no auxiliary fit.
            auxiliaryFit?.modules?.unslotted?.remove(module)
        }

        override fun Fit.addDroneEffect(droneType: DroneType, size: Int, index: Int?) =
            auxiliaryFitOrNew().addDroneGroup(droneType, size, index)

        override fun Fit.removeDroneEffect(droneGroup: DroneGroup) {
            auxiliaryFit?.drones?.groups?.remove(droneGroup)
        }

        private fun FitItem.setPinnedValue(attribute: Attribute<*>, value: Any?) {
            // A null value removes the override. Any other value must be a `Number` and is stored
            // as a `Double`, and a non-numeric value throws `ClassCastException`.
            if (value == null) pinnedValues.remove(attribute) else pinnedValues[attribute] = (value as Number).toDouble()
        }

        override fun <T> Ship.setPinnedPropertyValue(attribute: Attribute<T>, value: T?) = setPinnedValue(attribute, value)

        override fun <T> Module.setPinnedPropertyValue(attribute: Attribute<T>, value: T?) = setPinnedValue(attribute, value)

        override fun FitItemWithEnabledState.setEnabled(isEnabled: Boolean) {
            // Only implants and boosters have an enabled state. Other implementations are left
            // unchanged.
            when (this) {
                is Implant -> enabled = isEnabled
                is Booster -> enabled = isEnabled
            }
        }

        override fun EveItemType.setMutatedAttributeValue(attribute: Attribute<*>, value: Double) {
            // Throws `IllegalArgumentException` for an item type without a mutation.
            requireNotNull(mutation) { "$this is not a mutated item" }
            // Keyed by item type and attribute, so every item of the type shares the value.
            mutatedValues[this to attribute] = value
        }

    }

}
