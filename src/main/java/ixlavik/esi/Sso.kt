package ixlavik.esi

import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpRequest
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The address of EVE's single sign-on service; the system property `ixlavik.ssoUrl` points it elsewhere (e.g. to
 * the stand-in in stubs/standin).
 */
private val ssoUrl: String get() = System.getProperty("ixlavik.ssoUrl", "https://login.eveonline.com")

/**
 * The program's application as registered with the SSO: its client id, and the address the SSO sends the user to
 * with the authorization code (a page showing the code, which the user pastes into the program).
 */
private val ssoClientId: String get() = System.getProperty("ixlavik.ssoClientId", "ixlavik")
/**
 * By default the callback page on the SSO's own host, built from ssoUrl.
 */
private val ssoCallbackUrl: String get() = System.getProperty("ixlavik.ssoCallbackUrl", "$ssoUrl/callback")

/**
 * The ESI scopes (permissions) that the program asks for.
 */
object EsiScopes {
    const val readSkills = "esi-skills.read_skills.v1"
}

/**
 * The tokens the SSO gives for a character's login, and the character they were given for.
 */
data class EveSsoTokens(
    val accessToken: String,
    val characterId: Int,
    val characterName: String,
)

/**
 * URL-safe alphabet without '=' padding, as PKCE's verifier and S256 challenge use.
 */
private val base64Url = Base64.getUrlEncoder().withoutPadding()

/**
 * A new PKCE code verifier: 32 random bytes, base64url-encoded.
 */
fun newCodeVerifier(): String = base64Url.encodeToString(ByteArray(32).also(SecureRandom()::nextBytes))

private fun formEncoded(parameters: Map<String, String>) =
    parameters.entries.joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, Charsets.UTF_8)}" }

/**
 * The address of the SSO's login page, asking for the given scopes, with the PKCE challenge (S256) of
 * [codeVerifier].
 */
fun authStartUrl(codeVerifier: String, vararg scopes: String): String {
    // S256 challenge: the base64url of the SHA-256 of the verifier's UTF-8 bytes.
    val codeChallenge = base64Url.encodeToString(MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray()))
    return "$ssoUrl/v2/oauth/authorize?" + formEncoded(
        mapOf(
            "response_type" to "code",
            "redirect_uri" to ssoCallbackUrl,
            "client_id" to ssoClientId,
            "scope" to scopes.joinToString(" "),
            "code_challenge" to codeChallenge,
            "code_challenge_method" to "S256",
            "state" to UUID.randomUUID().toString(),
        )
    )
}

/**
 * Only the access token is read; json skips the answer's other fields.
 */
@Serializable
private class TokenResponse(@SerialName("access_token") val accessToken: String)

/**
 * The claims of the access token (a JWT) that name the character: [sub] is "CHARACTER:EVE:<character id>".
 */
@Serializable
private class AccessTokenClaims(val sub: String, val name: String)

/**
 * Exchanges the authorization code, given by the login started with [codeVerifier], for tokens.
 */
fun eveSsoTokens(authCode: String, codeVerifier: String): EveSsoTokens {
    val response = json.decodeFromString<TokenResponse>(
        send(
            HttpRequest.newBuilder(URI("$ssoUrl/v2/oauth/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(
                    HttpRequest.BodyPublishers.ofString(
                        formEncoded(
                            mapOf(
                                "grant_type" to "authorization_code",
                                "code" to authCode,
                                "client_id" to ssoClientId,
                                "code_verifier" to codeVerifier,
                            )
                        )
                    )
                )
        )
    )
    /**
     * A JWT is header.payload.signature, each base64url; the middle part holds the claims.
     */
    val payload = String(Base64.getUrlDecoder().decode(response.accessToken.split('.')[1]), Charsets.UTF_8)
    val claims = json.decodeFromString<AccessTokenClaims>(payload)
    /**
     * For a sub of "CHARACTER:EVE:12345" the character id is 12345.
     */
    return EveSsoTokens(response.accessToken, claims.sub.substringAfterLast(':').toInt(), claims.name)
}
