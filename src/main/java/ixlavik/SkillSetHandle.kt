package ixlavik

import eve.data.SkillType

/**
 * A skill set, built in or the user's; created, edited and removed only through [SkillSetsContext].
 */
interface SkillSetHandle {
    /** Observable; true once the skill set has been deleted. */
    val isDeleted: Boolean
    val skillSetId: Int
    val name: String

    fun levelOfSkill(skillType: SkillType): Int
}

/**
 * The skill sets that always exist. Their ids are negative, so they never clash with the ids the repository gives
 * (which start at 1).
 */
object BuiltInSkillSets {
    private class BuiltInSkillSetHandle(private val level: Int) : SkillSetHandle {
        override val isDeleted get() = false
        /**
         * Level 5 gives id -1 and level 0 gives -6, so built-in ids are always negative.
         */
        override val skillSetId get() = level - 6
        /**
         * The level indexes the numerals, so it must be in 0..5.
         */
        override val name = "All Skills ${listOf("0", "I", "II", "III", "IV", "V")[level]}"

        override fun levelOfSkill(skillType: SkillType) = level

        override fun toString() = name
    }

    /**
     * All skills at level V, then IV and so on down to 0.
     */
    val all: List<SkillSetHandle> = (5 downTo 0).map(::BuiltInSkillSetHandle)

    /**
     * all starts at level V, so the default has every skill at V.
     */
    val default: SkillSetHandle = all.first()

    fun handleById(skillSetId: Int): SkillSetHandle? = all.find { it.skillSetId == skillSetId }
}
