package eve.esi.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ESI's answer to GET /dogma/dynamic/items/{type_id}/{item_id}/: what a mutated item was made from, and the values
 * of its attributes.
 */
@Serializable
data class GetDogmaDynamicItemsTypeIdItemIdOk(
    @SerialName("source_type_id") val sourceTypeId: Int,
    @SerialName("mutator_type_id") val mutatorTypeId: Int,
    @SerialName("dogma_attributes") val dogmaAttributes: List<GetDogmaDynamicItemsTypeIdItemIdDogmaAttribute>,
)

/**
 * This is one attribute of the mutated item. The attribute is named by its dogma attribute id, and
 * value is the item's own value for it.
 */
@Serializable
data class GetDogmaDynamicItemsTypeIdItemIdDogmaAttribute(
    @SerialName("attribute_id") val attributeId: Int,
    val value: Double,
)
