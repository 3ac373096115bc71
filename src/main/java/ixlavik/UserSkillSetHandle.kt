/*
 * Exposes a stored skill set as a SkillSetHandle whose deletion Compose can observe. Setting
 * storedSkillSet to null marks the handle deleted, and after that every accessor that reads the
 * stored set throws IllegalStateException.
 */
package ixlavik

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.structuralEqualityPolicy
import eve.data.SkillType
import ixlavik.fitting.SkillSet
import ixlavik.storage.StoredSkillSet

internal class UserSkillSetHandle(storedSkillSet: StoredSkillSet): SkillSetHandle {
	var storedSkillSet: StoredSkillSet? by mutableStateOf(storedSkillSet)
	var engineSkillSet: SkillSet? = null

	/**
	 * Recomputed only when storedSkillSet changes; with structural equality, readers are notified
	 * only when the boolean flips.
	 */
	override val isDeleted: Boolean by derivedStateOf(structuralEqualityPolicy()) { this.storedSkillSet == null }

	fun requireStoredSkillSet(): StoredSkillSet =
		storedSkillSet
			?: throw IllegalStateException("Skill set has been deleted")

	override val skillSetId: Int
		get() = requireStoredSkillSet().id!!
	override val name: String
		get() = requireStoredSkillSet().name

	override fun levelOfSkill(skillType: SkillType): Int =
		requireStoredSkillSet().levelBySkillId[skillType.itemId] ?: 0

	override fun toString(): String =
		storedSkillSet?.name ?: "Deleted skill set"
}
