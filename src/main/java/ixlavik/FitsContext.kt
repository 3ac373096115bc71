/*
 * Keeps an observable handle for each stored fit and serialises every write with one mutex. It
 * writes to the engine and the repository first, then replaces the handle's stored fit. Engine
 * fits are created lazily by engineFitOf, which loads a fit together with the fits it depends on,
 * links them through their stored ids and records each one in handleByLoadedFit. Changes to loaded
 * fits go through modifyAndSave, which changes the engine and then rewrites the stored fit from
 * it. delete clears both maps and the handle's fields, so the handle then reads as deleted.
 */
package ixlavik

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.Snapshot
import eve.data.Attribute
import eve.data.DroneType
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ModuleType
import eve.data.Mutaplasmid
import eve.data.ShipType
import eve.data.SubsystemType
import eve.data.utils.valueByEnum
import ixlavik.fitting.Fit
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.Module
import ixlavik.storage.FittingRepository
import ixlavik.storage.StoredFit
import ixlavik.ui.fiteditor.initialTacticalMode
import ixlavik.utils.forEachNonNullIndexed
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The user's fits. It alone writes fits, to the repository and to the engine. A fit is loaded into the engine when
 * first asked for, together with the fits it depends on.
 */
class FitsContext(
    private val eveData: EveData,
    private val repo: FittingRepository,
    internal val skillSets: SkillSetsContext,
    internal val engine: FittingEngine,
) {
    /**
     * Taken by every public method that writes the repository, the engine or the maps, so those
     * steps never interleave. The kotlinx Mutex is not reentrant, so code running while it is held
     * must not call another of these locking methods.
     */
    private val mutex = Mutex()

    /**
     * Keyed by stored id. Every repository fit gets a handle at construction, and the
     * snapshot-state map makes the set of handles observable. A repository fit without an id
     * throws here.
     */
    private val handleByFitId: MutableMap<Int, FitHandleImpl> = repo.fits.associateTo(mutableStateMapOf()) { it.id!! to FitHandleImpl(it) }

    /**
     * The handles of all the fits; observable.
     */
    val handles: Collection<FitHandle> get() = handleByFitId.values

    /**
     * A plain, non-observable map from engine fit to handle. engineFitOf adds to it, and delete
     * removes each deleted fit from it.
     */
    private val handleByLoadedFit = mutableMapOf<Fit, FitHandleImpl>()

    /**
     * The handles of the fits loaded into the engine.
     */
    val handleByEngineFit: Map<Fit, FitHandle> get() = handleByLoadedFit

    /**
     * Links the skill sets back to this context. AppState builds the skill sets first, so the link
     * can only be made once this object exists.
     */
    init {
        skillSets.fits = this
    }

    fun handleById(fitId: Int): FitHandle? = handleByFitId[fitId]

    /**
     * The fit's own skill set; null if it uses the default one. Observable.
     */
    fun skillSetOf(fit: FitHandle): SkillSetHandle? = (fit as FitHandleImpl).requireStoredFit().skillSetId?.let(skillSets::handleById)

    /**
     * A null in skillSetIds selects the fits that use the default skill set, because their stored
     * id is null. delete removes handles from the map before clearing them, so every handle seen
     * here still has its stored fit.
     */
    internal fun handlesWithSkillSetIds(skillSetIds: Set<Int?>): List<FitHandle> =
        handleByFitId.values.filter { it.requireStoredFit().skillSetId in skillSetIds }

    /**
     * The repository is written first, so if addFit throws, no handle is registered. storedFit
     * must carry an id once addFit returns, or the handle constructor throws.
     */
    suspend fun add(storedFit: StoredFit): FitHandle = mutex.withLock {
        repo.addFit(storedFit)
        FitHandleImpl(storedFit).also { handleByFitId[it.fitId] = it }
    }

    /**
     * Starts a fit with empty slots, drone bay and cargo, and with the ship's initial tactical
     * mode if it has one. For ships with subsystems, each kind gets its first subsystem type, or
     * null if the kind has none.
     */
    suspend fun addEmpty(shipType: ShipType, name: String): FitHandle = add(
        StoredFit(
            name = name,
            baseFitId = null,
            shipTypeId = shipType.itemId,
            selectedTacticalModeId = initialTacticalMode(shipType)?.let { StoredFit.StoredTacticalMode(it) },
            selectedSubsystems = eveData.subsystemTypeByShipType[shipType]?.let { subsystemTypes ->
                valueByEnum<SubsystemType.Kind, StoredFit.StoredSubsystem?> { kind -> subsystemTypes[kind].firstOrNull()?.let(StoredFit::StoredSubsystem) }
            },
            highSlots = emptyList(),
            mediumSlots = emptyList(),
            lowSlots = emptyList(),
            rigSlots = emptyList(),
            droneBay = emptyList(),
            cargo = emptyList(),
            fighterBay = emptyList(),
            light10 = emptyList(),
            light25 = emptyList(),
            light45 = emptyList(),
            heavy25 = emptyList(),
            heavy90 = emptyList(),
            heavy200 = emptyList(),
        )
    )

    /**
     * Runs [block] on the (loaded) [fit], allowing changes only to it and its auxiliary fit, then saves it.
     */
    suspend fun <R> modifyAndSave(fit: Fit, block: FittingEngine.ModificationScope.() -> R): R = mutex.withLock {
        // An auxiliary fit is saved with the fit it belongs to
        val savedFit = fit.auxiliaryFitOf ?: fit
        // result is returned only after the save below, and if engine.modify throws, nothing is
        // saved. handleByLoadedFit.getValue throws unless savedFit was loaded through engineFitOf.
        val result = engine.modify(ModifyAndSaveLambda(savedFit, block))
        // Read for saving in a snapshot of its own: in the global one, computing the fit's derived values advances it,
        // and can drop a value that the read still needs
        updateStoredFit(handleByLoadedFit.getValue(savedFit)) { Snapshot.withMutableSnapshot { SaveFitLambda(savedFit, this)(it) } }
        result
    }

    /**
     * Changes only the stored fit and its handle. An engine fit, if loaded, is left as it is.
     */
    suspend fun setName(fit: FitHandle, name: String) = mutex.withLock {
        updateStoredFit(fit as FitHandleImpl, SetNameLambda(name))
    }

    /**
     * A null [skillSet] makes the fits use the default skill set.
     */
    suspend fun setSkillSet(fits: Collection<FitHandle>, skillSet: SkillSetHandle?) {
        // Resolved before the lock is taken. A null skillSet uses the default's engine skill set,
        // while the stored id below stays null, so these fits keep following whichever set is
        // default.
        val engineSkillSet = skillSets.engineSkillSetOf(skillSet ?: skillSets.default)
        mutex.withLock {
            val handles = fits.map { it as FitHandleImpl }
            // Only loaded fits change in the engine. Unloaded ones get their skill set from the
            // stored id when engineFitOf loads them.
            engine.modify(SetSkillSetLambda(handles.mapNotNull { it.engineFit }, engineSkillSet))
            // Each fit is written to the repository separately, so a failure part way leaves the
            // earlier fits updated.
            handles.forEach { updateStoredFit(it, SetSkillSetIdLambda(skillSet)) }
        }
    }

    suspend fun delete(fits: Collection<FitHandle>) = mutex.withLock {
        val handles = fits.map { it as FitHandleImpl }
        // Engine fits are removed before the repository rows. The maps and handle fields are
        // cleared last, which makes isDeleted true and name empty.
        engine.modify(DeleteFitsLambda(handles.mapNotNullTo(mutableSetOf()) { it.engineFit }))
        repo.deleteFits(handles.map { it.requireStoredFit() })
        for (handle in handles) {
            handleByFitId.remove(handle.fitId)
            handle.engineFit?.let { handleByLoadedFit.remove(it) }
            handle.engineFit = null
            handle.storedFit = null
        }
    }

    /**
     * The fit in the engine; loads it, and the fits it depends on, if they aren't yet.
     */
    suspend fun engineFitOf(fit: FitHandle): Fit = mutex.withLock {
        (fit as FitHandleImpl).engineFit?.let { return@withLock it }

        // Collects the fits reachable from fit (isTree false) and keeps only those not yet in the
        // engine. The final !! requires fit itself to be among them.
        val loadedHandles = loadIntoSequence(fit, isTree = false, initialQueueCapacity = 4).map { it as FitHandleImpl }.filter { it.engineFit == null }.toList()
        // A fit without its own skill set id, or whose id no longer resolves to a handle, gets the
        // default skill set.
        val engineSkillSets = loadedHandles.map { handle ->
            skillSets.engineSkillSetOf(handle.requireStoredFit().skillSetId?.let(skillSets::handleById) ?: skillSets.default)
        }
        val engineFits = engine.modify {
            // All the fits are created first, so that those affecting each other can refer to each other
            val engineFits = loadedHandles.zip(engineSkillSets) { handle, engineSkillSet ->
                newFit(itemType(handle.requireStoredFit().shipTypeId), engineSkillSet)
            }
            // Ids of the fits being loaded now map to their new engine fits. Other ids fall back
            // to fits loaded earlier through handleByFitId, and an id found in neither yields
            // null, so loadFit skips that effect.
            val engineFitById = loadedHandles.map { it.fitId }.zip(engineFits).toMap()
            for ((handle, engineFit) in loadedHandles.zip(engineFits)) {
                loadFit(engineFit, handle.requireStoredFit()) { fitId -> engineFitById[fitId] ?: handleByFitId[fitId]?.engineFit }
            }
            engineFits
        }
        // Handles are linked only after engine.modify returns, so if it throws, these handles stay
        // unloaded and a later call retries them.
        for ((handle, engineFit) in loadedHandles.zip(engineFits)) {
            handle.engineFit = engineFit
            handleByLoadedFit[engineFit] = handle
        }
        fit.engineFit!!
    }

    /**
     * The repository is replaced before the handle, so the observable stored fit changes only once
     * the write has succeeded.
     */
    private suspend fun updateStoredFit(handle: FitHandleImpl, update: (StoredFit) -> StoredFit) {
        val storedFit = handle.requireStoredFit()
        val updatedFit = update(storedFit)
        repo.replaceFit(storedFit, updatedFit)
        handle.storedFit = updatedFit
    }

    /**
     * Replays a stored fit into a freshly created engine fit. The order is: tactical mode and
     * subsystems; modules by slot; drones, cargo, implants and boosters; effects from other fits;
     * then module and drone effects.
     */
    private fun FittingEngine.ModificationScope.loadFit(fit: Fit, storedFit: StoredFit, engineFitById: (Int) -> Fit?) {
        storedFit.selectedTacticalModeId?.let { fit.setTacticalMode(itemType(it.tacticalModeTypeId)) }
        storedFit.selectedSubsystems?.values?.forEach { subsystem -> subsystem?.let { fit.setSubsystem(itemType(it.subsystemTypeId)) } }
        for (slots in listOf(storedFit.highSlots, storedFit.mediumSlots, storedFit.lowSlots, storedFit.rigSlots)) {
            // The index passed is the position in the stored slot list, so each module returns to
            // the slot it was saved in.
            slots.forEachNonNullIndexed { slotIndex, storedModule -> loadModule(storedModule) { fit.fitModule(it, slotIndex) } }
        }
        for (storedDroneGroup in storedFit.droneBay) {
            val droneType = withMutation(itemType<DroneType>(storedDroneGroup.typeId), storedDroneGroup.mutatedAttributes) { mutaplasmid, name, values ->
                mutated(eveData, mutaplasmid, name, values)
            }
            // The stored selected flag becomes the group's active state.
            fit.addDroneGroup(droneType, storedDroneGroup.quantity, null).setActive(storedDroneGroup.selected)
        }
        storedFit.cargo.forEach { fit.addCargoItem(itemType(it.typeId), it.quantity, null) }
        storedFit.implants.forEach { fit.fitImplant(itemType(it.typeId)).setEnabled(it.enabled) }
        for (storedBooster in storedFit.boosters) {
            val booster = fit.fitBooster(itemType(storedBooster.typeId))
            booster.setEnabled(storedBooster.enabled)
            // Only side effects whose effect id was stored as active are switched on.
            for (sideEffect in booster.type.sideEffects.filter { it.effect.id in storedBooster.activeSideEffectIds }) {
                booster.setSideEffectActive(sideEffect, true)
            }
        }
        // Ids that engineFitById can't resolve are skipped, so the fit loads without that effect.
        storedFit.commandEffectFitIds.forEach { fitId -> engineFitById(fitId)?.let { fit.addCommandEffect(it, null) } }
        storedFit.hostileEffectFitIds.forEach { fitId -> engineFitById(fitId)?.let { fit.addHostileEffect(it, null) } }
        storedFit.friendlyEffectFitIds.forEach { fitId -> engineFitById(fitId)?.let { fit.addFriendlyEffect(it, null) } }
        storedFit.moduleEffects.forEach { storedModule -> loadModule(storedModule) { fit.addModuleEffect(it, null) } }
        for (storedDroneGroup in storedFit.droneEffects) {
            val droneType = withMutation(itemType<DroneType>(storedDroneGroup.typeId), storedDroneGroup.mutatedAttributes) { mutaplasmid, name, values ->
                mutated(eveData, mutaplasmid, name, values)
            }
            fit.addDroneEffect(droneType, storedDroneGroup.quantity, null).setActive(storedDroneGroup.selected)
        }
    }

    /**
     * When fitModule returns null, the stored state and charge are not applied.
     */
    private fun FittingEngine.ModificationScope.loadModule(storedModule: StoredFit.StoredModule, fitModule: (ModuleType) -> Module?) {
        val moduleType = withMutation(itemType<ModuleType>(storedModule.typeId), storedModule.extraAttributes) { mutaplasmid, name, values ->
            mutated(eveData, mutaplasmid, name, values)
        }
        // addModuleEffect may return null, which is why the callback's result is nullable.
        val module = fitModule(moduleType) ?: return
        module.setState(storedModule.state)
        storedModule.chargeTypeId?.let { module.setCharge(itemType(it)) }
    }

    /**
     * T is erased, so the cast checks nothing. A type of the wrong kind only fails where the
     * result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : EveItemType> itemType(itemId: Int): T = eveData.itemTypeOrNull(itemId) as T

    /**
     * The base type mutated as stored; the base type itself if not mutated.
     */
    private fun <T : EveItemType> withMutation(
        baseType: T,
        mutation: StoredFit.StoredMutation?,
        mutated: T.(Mutaplasmid, String, Map<Attribute<*>, Double>) -> T,
    ): T {
        if (mutation == null) return baseType
        // first throws NoSuchElementException if no mutaplasmid that mutates baseType has the
        // stored id.
        val mutaplasmid = eveData.mutaplasmidsMutating(baseType).first { it.id == mutation.mutaplasmidId }
        val valueByAttribute = mutation.valueByAttributeId.mapKeys { (attributeId, _) -> eveData.attributes[attributeId] }
        // The mutated type always gets the default mutated name for this base type and
        // mutaplasmid.
        return baseType.mutated(mutaplasmid, eveData.defaultMutatedName(baseType, mutaplasmid), valueByAttribute)
    }
}
