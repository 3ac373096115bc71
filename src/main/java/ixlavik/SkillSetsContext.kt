package ixlavik

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import eve.data.EveData
import eve.data.SkillType
import ixlavik.fitting.FittingEngine
import ixlavik.fitting.SkillSet
import ixlavik.storage.FittingRepository
import ixlavik.storage.StoredSkillSet
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The built-in skill sets and the user's. It alone creates, edits and removes skill sets, in the repository and in
 * the engine.
 *
 * @param defaultSkillSetId The setting holding the id of the skill set of fits that have none of their own.
 */
class SkillSetsContext(
    private val eveData: EveData,
    private val repo: FittingRepository,
    private val engine: FittingEngine,
    private val defaultSkillSetId: KMutableProperty0<Int>,
) {
    /**
     * Serializes changes to the repository, the handles and the engine skill sets.
     */
    private val mutex = Mutex()

    /**
     * Stored skill sets must have ids; one without an id throws here.
     */
    private val userHandleById: MutableMap<Int, UserSkillSetHandle> =
        repo.skillSets.associateTo(mutableStateMapOf()) { it.id!! to UserSkillSetHandle(it) }

    /**
     * The id of the default skill set; observable, and written to the setting.
     */
    private var defaultId by mutableStateOfSetting(defaultSkillSetId)

    private val builtInEngineSkillSets = mutableMapOf<SkillSetHandle, SkillSet>()

    /**
     * Set by the [FitsContext] built with this context; deleting skill sets changes the skill set of its fits.
     */
    internal lateinit var fits: FitsContext

    fun handleById(skillSetId: Int): SkillSetHandle? = BuiltInSkillSets.handleById(skillSetId) ?: userHandleById[skillSetId]

    /**
     * The user's skill sets, in the order they were added; observable.
     */
    val userHandles: Collection<SkillSetHandle> get() = userHandleById.values

    /**
     * The skill set of fits that have none of their own; observable.
     */
    val default: SkillSetHandle
        get() = handleById(defaultId) ?: BuiltInSkillSets.default

    /**
     * Makes [skillSet] the default, and so the skill set of the fits that have none of their own.
     */
    suspend fun setDefault(skillSet: SkillSetHandle) {
        defaultId = skillSet.skillSetId
        // Fits with no skill set of their own (null id) are set again, so they pick up the new
        // default.
        fits.setSkillSet(fits.handlesWithSkillSetIds(setOf(null)), null)
    }

    suspend fun add(name: String, levelOfSkill: (SkillType) -> Int): SkillSetHandle = mutex.withLock {
        // Only levels above 0 are stored; skills at level 0 get no entry.
        val storedSkillSet = StoredSkillSet(name, eveData.skillTypes.associate { it.itemId to levelOfSkill(it) }.filterValues { it > 0 })
        repo.addSkillSet(storedSkillSet)
        UserSkillSetHandle(storedSkillSet).also { userHandleById[it.skillSetId] = it }
    }

    suspend fun setLevels(skillSet: SkillSetHandle, skillAndLevelList: Collection<Pair<SkillType, Int>>) = mutex.withLock {
        // Only the user's skill sets can be edited; a built-in handle fails this cast.
        val handle = skillSet as UserSkillSetHandle
        val storedSkillSet = handle.requireStoredSkillSet()
        val levels = skillAndLevelList.associate { (skillType, level) -> skillType.itemId to level }
        // New levels override old ones, and a level set to 0 removes that skill's entry.
        val updatedSkillSet = storedSkillSet.copy(levelBySkillId = (storedSkillSet.levelBySkillId + levels).filterValues { it > 0 })
        repo.replaceSkillSet(storedSkillSet, updatedSkillSet)
        handle.storedSkillSet = updatedSkillSet
        // Only an engine skill set already created is updated; one created later reads the
        // handle's levels then.
        handle.engineSkillSet?.let { engineSkillSet -> engine.modify { engineSkillSet.setLevels(skillAndLevelList) } }
    }

    suspend fun setName(skillSet: SkillSetHandle, name: String) = mutex.withLock {
        val handle = skillSet as UserSkillSetHandle
        val storedSkillSet = handle.requireStoredSkillSet()
        val updatedSkillSet = storedSkillSet.copy(name = name)
        repo.replaceSkillSet(storedSkillSet, updatedSkillSet)
        handle.storedSkillSet = updatedSkillSet
    }

    /**
     * Deletes the user's skill sets. Their fits, and if the default is deleted, the fits that use it, fall back to
     * the (built-in) default.
     */
    suspend fun delete(skillSets: Collection<SkillSetHandle>) {
        val handles = skillSets.map { it as UserSkillSetHandle }
        val skillSetIds = handles.mapTo(mutableSetOf<Int?>()) { it.skillSetId }
        // If the default is being deleted, it moves to the built-in default and fits using the
        // default (null id) are reset too.
        if (defaultId in skillSetIds) {
            defaultId = BuiltInSkillSets.default.skillSetId
            skillSetIds.add(null)
        }
        // Fits are moved off these skill sets before the skill sets are removed from the engine.
        fits.setSkillSet(fits.handlesWithSkillSetIds(skillSetIds), null)

        mutex.withLock {
            val engineSkillSets = handles.mapNotNull { it.engineSkillSet }
            engine.modify { engineSkillSets.forEach { it.remove() } }
            repo.deleteSkillSets(handles.map { it.requireStoredSkillSet() })
            for (handle in handles) {
                userHandleById.remove(handle.skillSetId)
                handle.storedSkillSet = null
            }
        }
    }

    /**
     * The skill set in the engine; created when first asked for.
     */
    internal suspend fun engineSkillSetOf(skillSet: SkillSetHandle): SkillSet = mutex.withLock {
        if (skillSet is UserSkillSetHandle) {
            // Created once and cached on the handle; the mutex keeps two callers from creating
            // two.
            skillSet.engineSkillSet ?: newEngineSkillSet(skillSet).also { skillSet.engineSkillSet = it }
        } else {
            // Built-in handles hold no engine skill set, so theirs are cached here, keyed by
            // handle.
            builtInEngineSkillSets.getOrPut(skillSet) { newEngineSkillSet(skillSet) }
        }
    }

    /**
     * The new engine skill set reads its levels through the handle's levelOfSkill.
     */
    private suspend fun newEngineSkillSet(skillSet: SkillSetHandle) = engine.modify { newSkillSet(skillSet::levelOfSkill) }
}
