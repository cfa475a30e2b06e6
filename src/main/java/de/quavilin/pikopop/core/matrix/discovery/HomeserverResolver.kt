package de.quavilin.pikopop.core.matrix.discovery

import de.quavilin.pikopop.core.matrix.model.HomeserverDiscovery
import de.quavilin.pikopop.core.matrix.model.HomeserverInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Resolves a bare Matrix server name (`"matrix.example"`) to the homeserver behind it — `.well-known`
 * discovery followed by a probe of `/_matrix/client/versions`.
 *
 * Once the server is confirmed as a Matrix homeserver, two capabilities are reported:
 *
 * - **OIDC**: an issuer taken from the `.well-known` MSC2965 block (HTTPS-gated), or else from the
 *   MSC2965 unstable `auth_metadata` / `auth_issuer` endpoints.
 * - **Password login**: `GET /_matrix/client/v3/login` advertises `m.login.password`.
 *
 * If the exposed surface does not look like a Matrix homeserver (no `versions`) →
 * [HomeserverDiscovery.NotAHomeserver]; if a probe cannot be reached → [HomeserverDiscovery.Unreachable].
 *
 * @param httpClient the OkHttp client used for all probes.
 * @param baseUrlOf maps a normalised server name to its base URL (default: `https://<host>`).
 * @param isSecureUrl gates the `.well-known` `m.homeserver.base_url` and the `.well-known` OIDC issuer;
 *   the default allows `https://` only.
 */
class HomeserverResolver(
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val baseUrlOf: (host: String) -> String = { host -> "https://$host" },
    private val isSecureUrl: (String) -> Boolean = { it.startsWith("https://", ignoreCase = true) },
) {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Discover what a bare server name exposes (independent of login).
     *
     * @param serverName the bare hostname (a scheme in any case and a path after the host, as in a
     *   pasted address, are tolerated and stripped).
     */
    suspend fun resolve(serverName: String): HomeserverDiscovery = withContext(Dispatchers.IO) {
        val host = normalise(serverName)
        if (host.isEmpty()) return@withContext HomeserverDiscovery.NotAHomeserver(serverName)

        val baseUrl = baseUrlOf(host)

        // Step 1 — .well-known/matrix/client. A missing or non-JSON document is not fatal.
        val wellKnown: JsonObject? = when (val result = fetchJson("$baseUrl$WELL_KNOWN_PATH")) {
            is FetchResult.Body -> result.value
            is FetchResult.Missing -> null
            is FetchResult.Unreachable ->
                return@withContext HomeserverDiscovery.Unreachable(host, result.reason)
        }

        // `.well-known` can relocate the API off the bare name; its base_url (less a trailing slash, as
        // the probe paths start with one) only counts if it passes isSecureUrl.
        val wellKnownBase = wellKnown?.get("m.homeserver")?.jsonObject?.get("base_url")?.jsonPrimitive?.content
            ?.trimEnd('/')?.takeIf { isSecureUrl(it) }
        val resolvedBase = wellKnownBase ?: baseUrl
        val relocatedServerName = if (wellKnownBase != null && wellKnownBase != baseUrl) host else null

        // Step 2 — probe the Matrix surface at the resolved base.
        val versionsUrl = "$resolvedBase$VERSIONS_PATH"
        val versions: JsonObject = when (val result = fetchJson(versionsUrl)) {
            is FetchResult.Body -> result.value
            is FetchResult.Missing -> return@withContext HomeserverDiscovery.NotAHomeserver(host)
            is FetchResult.Unreachable ->
                return@withContext HomeserverDiscovery.Unreachable(host, result.reason)
        }

        // /versions must carry a `versions` key to count as a Matrix homeserver.
        if (versions["versions"] == null) {
            return@withContext HomeserverDiscovery.NotAHomeserver(host)
        }

        val oidcIssuer = wellKnown.resolveOidcIssuer(resolvedBase)
        val supportsOidc = oidcIssuer != null
        val passwordSupported = supportsPasswordLogin(resolvedBase)

        HomeserverDiscovery.Resolved(
            HomeserverInfo(
                host,
                resolvedBase,
                relocatedServerName,
                supportsOidc,
                oidcIssuer,
                passwordSupported,
            ),
        )
    }

    // --------------------------------------------------------------------------------------------
    // Discovery probes
    // --------------------------------------------------------------------------------------------

    /**
     * Pull the OIDC issuer from the `.well-known` MSC2965 block, but only if it passes [isSecureUrl].
     * Otherwise probe the unstable metadata object and then the issuer shortcut endpoint.
     */
    private fun JsonObject?.resolveOidcIssuer(baseUrl: String): String? {
        // org.matrix.msc2965.authentication in .well-known — accepted only when it passes the same
        // HTTPS gate as m.homeserver.base_url.
        this?.get(MSC2965_KEY)?.jsonObject?.get("issuer")?.jsonPrimitive?.content
            ?.takeIf { isSecureUrl(it) }
            ?.let { if (it.isNotBlank()) return it }

        // GET /_matrix/client/unstable/org.matrix.msc2965/auth_metadata — full OAuth metadata.
        (fetchJson(baseUrl + AUTH_METADATA_PATH) as? FetchResult.Body)?.value?.let { metadata ->
            metadata["issuer"]?.jsonPrimitive?.content?.let { if (it.isNotBlank()) return it }
            // Fallback: the authorization_endpoint is still a usable OIDC indicator.
            metadata["authorization_endpoint"]?.jsonPrimitive?.content
                ?.let { if (it.isNotBlank()) return it }
        }

        // GET /_matrix/client/unstable/org.matrix.msc2965/auth_issuer — the issuer shortcut endpoint.
        (fetchJson(baseUrl + AUTH_ISSUER_PATH) as? FetchResult.Body)?.value
            ?.get("issuer")?.jsonPrimitive?.content?.let { if (it.isNotBlank()) return it }
        return null
    }

    /** `GET /_matrix/client/v3/login` advertises the `m.login.password` flow. */
    private fun supportsPasswordLogin(baseUrl: String): Boolean {
        val login = (fetchJson("$baseUrl$LOGIN_PATH") as? FetchResult.Body)?.value ?: return false
        val flows = login["flows"]?.jsonArray ?: return false
        return flows.any { flow ->
            flow.jsonObject["type"]?.jsonPrimitive?.content == "m.login.password"
        }
    }

    // --------------------------------------------------------------------------------------------
    // HTTP
    // --------------------------------------------------------------------------------------------

    private sealed interface FetchResult {
        data class Body(val value: JsonObject) : FetchResult

        /** The path isn't there, or isn't a JSON object — the probe didn't yield usable data. */
        data object Missing : FetchResult

        /** A transport failure or an invalid URL. */
        data class Unreachable(val reason: String) : FetchResult
    }

    private fun fetchJson(url: String): FetchResult = try {
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val raw = response.body.string()
            when {
                !response.isSuccessful -> FetchResult.Missing
                else -> runCatching { json.parseToJsonElement(raw).jsonObject }
                    .getOrNull()
                    ?.let { FetchResult.Body(it) }
                    ?: FetchResult.Missing
            }
        }
    } catch (io: IOException) {
        // IllegalArgumentException covers an unparseable/invalid URL (e.g. a malformed base_url) — same
        // "could not reach" outcome as a transport failure.
        FetchResult.Unreachable(io.describe())
    } catch (iae: IllegalArgumentException) {
        FetchResult.Unreachable(iae.describe())
    }

    private fun normalise(serverName: String): String =
        serverName.trim().replaceFirst(SCHEME_PREFIX, "").substringBefore('/').trimEnd()

}

/** The scheme a pasted address may start with, in any case. */
private val SCHEME_PREFIX = Regex("^https?://", RegexOption.IGNORE_CASE)

private const val WELL_KNOWN_PATH = "/.well-known/matrix/client"

private const val VERSIONS_PATH = "/_matrix/client/versions"

private const val LOGIN_PATH = "/_matrix/client/v3/login"

// MSC2965 unstable namespace.
private const val MSC2965_KEY = "org.matrix.msc2965.authentication"
private const val AUTH_METADATA_PATH = "/_matrix/client/unstable/org.matrix.msc2965/auth_metadata"
private const val AUTH_ISSUER_PATH = "/_matrix/client/unstable/org.matrix.msc2965/auth_issuer"

/** A human-readable reason for an unreachable server (used in [HomeserverDiscovery.Unreachable]). */
private fun Throwable.describe(): String = message?.takeIf { it.isNotBlank() } ?: javaClass.simpleName
