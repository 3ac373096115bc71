/*
 * Copies a stored fit with the handle's skill set id, or with null when there is no handle.
 */
package ixlavik

import ixlavik.storage.StoredFit

internal class SetSkillSetIdLambda(private val skillSetHandle: SkillSetHandle?) : (StoredFit) -> StoredFit {
    override fun invoke(storedFit: StoredFit) =
        storedFit.copy(skillSetId = skillSetHandle?.skillSetId)
}
