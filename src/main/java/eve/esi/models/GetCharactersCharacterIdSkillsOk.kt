package eve.esi.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ESI's answer to GET /characters/{character_id}/skills/: the character's trained skills.
 */
@Serializable
data class GetCharactersCharacterIdSkillsOk(
    val skills: List<GetCharactersCharacterIdSkillsSkill>,
)

/**
 * A trained skill; [activeSkillLevel] is the level the character can use now (lower than the trained one for an
 * Alpha clone).
 */
@Serializable
data class GetCharactersCharacterIdSkillsSkill(
    @SerialName("skill_id") val skillId: Int,
    @SerialName("active_skill_level") val activeSkillLevel: Int,
)
