// A plain stand-in for EVE Online's single sign-on (login.eveonline.com) and its game server's web interface, ESI
// (esi.evetech.net), which can't be had here. It serves the characters and items of eve-characters-and-items.json.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Listens on this machine's loopback address, at [port] (0 for any free one), with:
 * - `GET /v2/oauth/authorize`: the login page. It lists the characters; choosing one gives an authorization code
 *   for the PKCE challenge (S256) in the address.
 * - `POST /v2/oauth/token`: exchanges a code, with the client id and the PKCE verifier of its challenge, for an
 *   access token (a JWT whose claims `sub` = "CHARACTER:EVE:<id>" and `name` name the character).
 * - `GET /characters/{character_id}/skills/`: the character's skills, for its access token.
 * - `GET /dogma/dynamic/items/{type_id}/{item_id}/`: a mutated item's source type, mutaplasmid and attributes.
 */
class EveSsoAndEsiStandIn(dataFile: File, port: Int) : AutoCloseable {

    private class Authorization(val characterId: Int, val clientId: String, val codeChallenge: String, val scopes: List<String>)

    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val characterById = data.getValue("characters").jsonArray.associateBy { it.jsonObject.getValue("id").jsonPrimitive.int }
    private val random = SecureRandom()
    /**
     * Tokens are signed with HS256 under a key made afresh for each run, so they can't be checked
     * against the RS256 keys that EVE's SSO publishes.
     */
    private val tokenKey = SecretKeySpec(ByteArray(32).also(random::nextBytes), "HmacSHA256")
    private val authorizationByCode = ConcurrentHashMap<String, Authorization>()
    private val authorizationByAccessToken = ConcurrentHashMap<String, Authorization>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The address of both the SSO and ESI. */
    val url: String get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                val path = exchange.requestURI.path
                when {
                    path == "/v2/oauth/authorize" -> authorize(exchange)
                    path == "/v2/oauth/token" && exchange.requestMethod == "POST" -> token(exchange)
                    path.matches(Regex("/characters/\\d+/skills/")) -> skills(exchange, path.split('/')[2].toInt())
                    path.matches(Regex("/dogma/dynamic/items/\\d+/\\d+/")) ->
                        dynamicItem(exchange, path.split('/')[4].toInt(), path.split('/')[5].toLong())
                    else -> exchange.respondError(404, "Not found")
                }
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun authorize(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty()
        val parameters = formDecoded(query)
        val clientId = parameters["client_id"].orEmpty()
        val codeChallenge = parameters["code_challenge"].orEmpty()
        if ((parameters["response_type"] != "code") || clientId.isEmpty() || codeChallenge.isEmpty() || (parameters["code_challenge_method"] != "S256")) {
            exchange.respond(400, "text/html", page("A login needs a client id and a PKCE challenge (S256)."))
            return
        }
        val character = parameters["character"]?.toIntOrNull()?.let(characterById::get)?.jsonObject
        if (character == null) {
            val links = characterById.values.joinToString("") {
                val id = it.jsonObject.getValue("id").jsonPrimitive.int
                "<li><a href=\"/v2/oauth/authorize?${query.replace("&", "&amp;")}&amp;character=$id\">${it.jsonObject.getValue("name").jsonPrimitive.content}</a></li>"
            }
            exchange.respond(200, "text/html", page("Log in as:<ul>$links</ul>"))
            return
        }
        val code = randomToken()
        val scopes = parameters["scope"].orEmpty().split(' ').filter { it.isNotEmpty() }
        authorizationByCode[code] = Authorization(character.getValue("id").jsonPrimitive.int, clientId, codeChallenge, scopes)
        // The code is shown on the page for the user to paste, and any redirect_uri is ignored;
        // EVE's SSO instead redirects to the application's callback address with the code.
        exchange.respond(200, "text/html", page("Your authorization code:<p><code id=\"code\">$code</code></p>Paste it into the program."))
    }

    private fun token(exchange: HttpExchange) {
        val parameters = formDecoded(exchange.requestBody.readBytes().decodeToString())
        val authorization = parameters["code"]?.let(authorizationByCode::remove)
        val verifier = parameters["code_verifier"].orEmpty()
        val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        // Only the authorization_code grant is accepted, so the refresh token issued below can
        // never be used, unlike EVE's SSO, which also takes the refresh_token grant.
        if ((parameters["grant_type"] != "authorization_code") || (authorization == null) ||
            (parameters["client_id"] != authorization.clientId) || (challenge != authorization.codeChallenge)
        ) {
            exchange.respondJson(400, buildJsonObject {
                put("error", "invalid_grant")
                put("error_description", "The authorization code or the code verifier is wrong")
            })
            return
        }
        val character = characterById.getValue(authorization.characterId).jsonObject
        val accessToken = jwt(buildJsonObject {
            put("sub", "CHARACTER:EVE:${authorization.characterId}")
            put("name", character.getValue("name").jsonPrimitive.content)
            put("azp", authorization.clientId)
            putJsonArray("scp") { authorization.scopes.forEach { add(it) } }
            put("iss", url)
            put("exp", System.currentTimeMillis() / 1000 + 1200)
        })
        authorizationByAccessToken[accessToken] = authorization
        exchange.respondJson(200, buildJsonObject {
            put("access_token", accessToken)
            put("token_type", "Bearer")
            put("expires_in", 1200)
            put("refresh_token", randomToken())
        })
    }

    private fun skills(exchange: HttpExchange, characterId: Int) {
        // Access tokens are never dropped and their exp is not checked, so a token keeps working
        // after its 20 minutes, unlike on ESI.
        val authorization = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let(authorizationByAccessToken::get)
        when {
            authorization == null -> exchange.respondError(401, "authentication failure")
            (authorization.characterId != characterId) || ("esi-skills.read_skills.v1" !in authorization.scopes) ->
                exchange.respondError(403, "token not valid for scope")
            else -> exchange.respondJson(200, buildJsonObject {
                // Each skill gets its trained and active levels both set to the stored level. No
                // skillpoints_in_skill, total_sp or unallocated_sp are given, though ESI's
                // response includes them.
                put("skills", buildJsonArray {
                    for ((skillId, level) in characterById.getValue(characterId).jsonObject.getValue("skills").jsonObject) {
                        add(buildJsonObject {
                            put("skill_id", skillId.toInt())
                            put("trained_skill_level", level)
                            put("active_skill_level", level)
                        })
                    }
                })
            })
        }
    }

    private fun dynamicItem(exchange: HttpExchange, typeId: Int, itemId: Long) {
        val item = data.getValue("dynamicItems").jsonArray.map { it.jsonObject }.find {
            (it.getValue("typeId").jsonPrimitive.int == typeId) && (it.getValue("itemId").jsonPrimitive.long == itemId)
        }
        if (item == null) {
            exchange.respondError(404, "Item not found")
            return
        }
        // Only source_type_id, mutator_type_id and dogma_attributes are given; ESI's response also
        // has created_by and dogma_effects.
        exchange.respondJson(200, buildJsonObject {
            put("source_type_id", item.getValue("sourceTypeId"))
            put("mutator_type_id", item.getValue("mutatorTypeId"))
            put("dogma_attributes", buildJsonArray {
                for ((attributeId, value) in item.getValue("attributes").jsonObject) {
                    add(buildJsonObject {
                        put("attribute_id", attributeId.toInt())
                        put("value", value)
                    })
                }
            })
        })
    }

    private fun randomToken() = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))

    /** A JWT with the claims, signed (HS256) with this stand-in's own key. */
    private fun jwt(claims: JsonObject): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val content = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray())
        val signature = Mac.getInstance("HmacSHA256").apply { init(tokenKey) }.doFinal(content.toByteArray())
        return content + "." + encoder.encodeToString(signature)
    }
}

private fun formDecoded(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
}

private fun page(body: String) =
    "<!DOCTYPE html><html><head><title>EVE SSO stand-in</title></head><body><h1>EVE SSO stand-in</h1>$body</body></html>"

private fun HttpExchange.respond(status: Int, contentType: String, body: String) {
    val bytes = body.toByteArray()
    responseHeaders.set("Content-Type", "$contentType; charset=utf-8")
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.write(bytes)
}

private fun HttpExchange.respondJson(status: Int, body: JsonElement) = respond(status, "application/json", body.toString())

private fun HttpExchange.respondError(status: Int, error: String) = respondJson(status, buildJsonObject { put("error", error) })

/**
 * Starts the stand-in; the arguments are the port (8765 if none) and the data file.
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8765
    val dataFile = File(args.getOrNull(1) ?: "stubs/standin/eve-characters-and-items.json")
    val standIn = EveSsoAndEsiStandIn(dataFile, port)
    println("EVE SSO and ESI stand-in listening at ${standIn.url}")
}
