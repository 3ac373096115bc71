package ixlavik.storage

/**
 * A user's skill set as kept in the [FittingRepository]; skills missing from [levelBySkillId] are at level 0.
 */
data class StoredSkillSet(
    val name: String,
    val levelBySkillId: Map<Int, Int>,
    /** Assigned by [FittingRepository.addSkillSet]. */
    var id: Int? = null,
) {
    /**
     * Leaving the fit null makes the serializer write this as a skill set.
     */
    fun asRepoItem() = FitRepoItem(storedFit = null, storedSkillSet = this)
}
