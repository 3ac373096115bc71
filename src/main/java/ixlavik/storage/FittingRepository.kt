/*
 * Keeps fits and skill sets in in-memory maps loaded from a StoredCollection file, and mirrors
 * every change to that file through a bounded channel drained by one background coroutine.
 * Instances come from create, which does the load on the IO dispatcher. Each mutator checks the
 * closed flag, updates its map (assigning ids on add) and then sends an IoCommand, so readers see
 * a change before it reaches the file. Commands are applied in the order they were sent.
 */
package ixlavik.storage

import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ixlavik.utils.StoredCollection

class FittingRepository private constructor(
    private val storedCollection: StoredCollection<FitRepoItem>,
) {
    /**
     * Replace commands carry the old value as well as the new one, because the consumer removes
     * the old value from storage by rebuilding its repo item.
     */
    private sealed interface IoCommand {
        data class WriteNewFit(val storedFit: StoredFit) : IoCommand

        data class DeleteFits(val fitIds: Collection<Int>) : IoCommand

        data class ReplaceFit(val replacedFit: StoredFit, val newFit: StoredFit) : IoCommand

        data class WriteNewSkillSet(val storedSkillSet: StoredSkillSet) : IoCommand

        data class DeleteSkillSets(val skillSetIds: Collection<Int>) : IoCommand

        data class ReplaceSkillSet(val replacedSkillSet: StoredSkillSet, val newSkillSet: StoredSkillSet) : IoCommand
    }

    companion object {
        suspend fun create(file: File): FittingRepository {
            return withContext(Dispatchers.IO) { loadFittingRepository(file) }
        }

        private fun loadFittingRepository(file: File) = FittingRepository(StoredCollection(file, FitRepoItemSerializer))
    }

    /**
     * Items without a fit are skipped. Sorting before associateByTo makes the map iterate in
     * ascending id order at load, and later additions go at the end. A loaded fit with a null id
     * throws here.
     */
    private val fitById: MutableMap<Int, StoredFit> = storedCollection.items().mapNotNull(FitRepoItem::storedFit).sortedBy { it.id }.associateByTo(mutableMapOf()) { it.id!! }
    /**
     * A live view of the map, not a snapshot.
     */
    val fits: Collection<StoredFit> get() = fitById.values

    // Also accounts for ids referenced as dependencies, so new ids never collide with them
    private val highestFitId = AtomicInteger(fitById.values.maxOfOrNull { maxOf(it.id!!, it.dependencyFitIds.maxOrNull() ?: 0) } ?: 0)

    private val skillSetById: MutableMap<Int, StoredSkillSet> = storedCollection.items().mapNotNull(FitRepoItem::storedSkillSet).sortedBy { it.id }.associateByTo(mutableMapOf()) { it.id!! }
    val skillSets: Collection<StoredSkillSet> get() = skillSetById.values

    /**
     * Starts at the highest loaded skill set id, or 0 when there are none, so the first new skill
     * set gets id 1.
     */
    private val highestSkillSetId = AtomicInteger(skillSetById.values.maxOfOrNull { it.id!! } ?: 0)

    /**
     * With a capacity of 10, send suspends once 10 commands are waiting, so mutators are held back
     * to storage speed.
     */
    private val ioCommands = Channel<IoCommand>(10)

    @Volatile
    private var closed: Boolean = false

    private fun checkNotClosed() {
        check(!closed) { "This FittingRepository (${System.identityHashCode(this)}) is closed" }
    }

    init {
        // Applies the queued changes to the backing storage, one at a time
        CoroutineScope(Dispatchers.IO).launch {
            // The loop ends only after the channel is closed and every queued command has been
            // applied.
            for (command in ioCommands) {
                when (command) {
                    is IoCommand.WriteNewFit -> storedCollection.add(command.storedFit.asRepoItem())
                    is IoCommand.DeleteFits -> storedCollection.removeMatching { it.storedFit?.id in command.fitIds }
                    is IoCommand.ReplaceFit -> {
                        // Old item first, then new. For example, replacing fit 5 removes the
                        // stored item built from the old fit, then adds the one built from the
                        // updated fit.
                        storedCollection.remove(command.replacedFit.asRepoItem())
                        storedCollection.add(command.newFit.asRepoItem())
                    }
                    is IoCommand.WriteNewSkillSet -> storedCollection.add(command.storedSkillSet.asRepoItem())
                    is IoCommand.DeleteSkillSets -> storedCollection.removeMatching { it.storedSkillSet?.id in command.skillSetIds }
                    is IoCommand.ReplaceSkillSet -> {
                        storedCollection.remove(command.replacedSkillSet.asRepoItem())
                        storedCollection.add(command.newSkillSet.asRepoItem())
                    }
                }
            }
        }
    }

    /**
     * Returns without waiting for queued writes to finish.
     */
    fun close() {
        closed = true
        ioCommands.close()
    }

    suspend fun addFit(storedFit: StoredFit): Int {
        checkNotClosed()
        // If the highest id seen is 7, this fit becomes 8. The id is set on the caller's object.
        val nextId = highestFitId.incrementAndGet()
        storedFit.id = nextId
        fitById[nextId] = storedFit
        ioCommands.send(IoCommand.WriteNewFit(storedFit))
        return nextId
    }

    suspend fun replaceFit(current: StoredFit, updated: StoredFit) {
        checkNotClosed()
        val id = current.id ?: error("Specified fit does not have an id")
        // Checked only when JVM assertions are enabled; otherwise a mismatched id is stored under
        // current's id.
        assert(updated.id == id)
        fitById[id] = updated
        ioCommands.send(IoCommand.ReplaceFit(current, updated))
    }

    suspend fun deleteFits(fits: Collection<StoredFit>) {
        checkNotClosed()
        // Fits without an id are dropped, and the set removes duplicates. Ids not present in the
        // map are still sent for deletion from storage.
        val deletedFitIds = fits.mapNotNullTo(mutableSetOf(), StoredFit::id)
        fitById.keys.removeAll(deletedFitIds)
        ioCommands.send(IoCommand.DeleteFits(deletedFitIds))
    }

    suspend fun addSkillSet(storedSkillSet: StoredSkillSet): Int {
        checkNotClosed()
        val nextId = highestSkillSetId.incrementAndGet()
        storedSkillSet.id = nextId
        skillSetById[nextId] = storedSkillSet
        ioCommands.send(IoCommand.WriteNewSkillSet(storedSkillSet))
        return nextId
    }

    suspend fun replaceSkillSet(current: StoredSkillSet, updated: StoredSkillSet) {
        checkNotClosed()
        val id = current.id ?: error("Specified skill set does not have an id")
        assert(updated.id == id)
        skillSetById[id] = updated
        ioCommands.send(IoCommand.ReplaceSkillSet(current, updated))
    }

    suspend fun deleteSkillSets(skillSets: Collection<StoredSkillSet>) {
        checkNotClosed()
        val deletedSkillSetIds = skillSets.mapNotNullTo(mutableSetOf(), StoredSkillSet::id)
        skillSetById.keys.removeAll(deletedSkillSetIds)
        ioCommands.send(IoCommand.DeleteSkillSets(deletedSkillSetIds))
    }

}
