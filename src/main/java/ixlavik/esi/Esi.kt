package ixlavik.esi

import eve.data.DroneType
import eve.data.EveData
import eve.data.EveItemType
import eve.data.ModuleType
import eve.esi.models.GetCharactersCharacterIdSkillsOk
import eve.esi.models.GetDogmaDynamicItemsTypeIdItemIdOk
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * The address of ESI, EVE's game server's web interface; the system property `ixlavik.esiUrl` points it elsewhere
 * (e.g. to the stand-in in stubs/standin).
 */
private val esiUrl: String get() = System.getProperty("ixlavik.esiUrl", "https://esi.evetech.net/latest")

/**
 * One client, reused for every request.
 */
private val httpClient: HttpClient = HttpClient.newHttpClient()

/**
 * Unknown fields are skipped, so extra fields in an answer don't fail decoding.
 */
internal val json = Json { ignoreUnknownKeys = true }

/**
 * Sends the request and returns the body of the answer; throws an [IOException] if it tells of a failure.
 */
internal fun send(request: HttpRequest.Builder): String {
    // Any status outside 200..299 becomes an IOException carrying the path, the status and the
    // body.
    val response = httpClient.send(request.header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString())
    if (response.statusCode() !in 200..299)
        throw IOException("${response.uri().path} answered ${response.statusCode()}: ${response.body()}")
    return response.body()
}

/**
 * The skills of the character the tokens were given for.
 */
fun characterSkills(tokens: EveSsoTokens): GetCharactersCharacterIdSkillsOk = json.decodeFromString(
    send(
        HttpRequest.newBuilder(URI("$esiUrl/characters/${tokens.characterId}/skills/"))
            .header("Authorization", "Bearer ${tokens.accessToken}")
    )
)

/**
 * ESI's dogma routes.
 */
class DogmaApi internal constructor() {
    fun getDogmaDynamicItemsTypeIdItemId(typeId: Int, itemId: Long): GetDogmaDynamicItemsTypeIdItemIdOk =
        json.decodeFromString(send(HttpRequest.newBuilder(URI("$esiUrl/dogma/dynamic/items/$typeId/$itemId/"))))
}

val dogmaApi = DogmaApi()

/**
 * The mutated (abyssal) module or drone with the given type and item ids, as it is in the game: its source type
 * mutated by its mutaplasmid, with the attribute values that differ from the source type's. Null if ESI doesn't
 * give it, or its types aren't in [eveData].
 */
fun DogmaApi.getMutatedType(eveData: EveData, typeId: Int, itemId: Long): EveItemType? {
    val item = try {
        getDogmaDynamicItemsTypeIdItemId(typeId, itemId)
    } catch (e: IOException) {
        // Network and decoding failures both give null instead of throwing.
        return null
    } catch (e: SerializationException) {
        return null
    }
    // A source type or mutaplasmid unknown to eveData also gives null.
    val sourceType = eveData.itemTypeOrNull(item.sourceTypeId) ?: return null
    val mutaplasmid = eveData.mutaplasmidsMutating(sourceType).find { it.id == item.mutatorTypeId } ?: return null
    val valueById = item.dogmaAttributes.associate { it.attributeId to it.value }
    // Keeps only the source type's attributes whose value differs; attributes ESI doesn't give
    // keep the source value.
    val valueByAttribute = sourceType.attributeValues.mapNotNull { (attribute, value) ->
        valueById[attribute.id]?.takeIf { it != value }?.let { attribute to it }
    }.toMap()
    val name = eveData.defaultMutatedName(sourceType, mutaplasmid)
    // Only modules and drones are mutated here; any other source type gives null.
    return when (sourceType) {
        is ModuleType -> sourceType.mutated(eveData, mutaplasmid, name, valueByAttribute)
        is DroneType -> sourceType.mutated(eveData, mutaplasmid, name, valueByAttribute)
        else -> null
    }
}
