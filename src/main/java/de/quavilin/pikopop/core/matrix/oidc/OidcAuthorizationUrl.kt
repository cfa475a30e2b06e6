package de.quavilin.pikopop.core.matrix.oidc

import java.net.URI
import java.net.URLDecoder

/**
 * Helpers for OIDC authorisation and redirect URLs.
 */
internal object OidcAuthorizationUrl {

    /** Query parameters of [url], URL-decoded. Empty when there are none. */
    fun queryParameters(url: String): Map<String, String> {
        // URI throws on illegal characters; the fallback takes the text after the first '?',
        // fragment included.
        val rawQuery = runCatching { URI(url).rawQuery }.getOrNull()
            ?: url.substringAfter('?', missingDelimiterValue = "")
        if (rawQuery.isBlank()) return emptyMap()
        return rawQuery.split('&')
            .filterNot { it.isBlank() }
            .mapNotNull { pair ->
                val name = pair.substringBefore('=')
                // A pair without '=' gets an empty value, e.g. "a&b=1" gives a="" and b="1".
                val value = pair.substringAfter('=', missingDelimiterValue = "")
                // On duplicate names, toMap keeps the last value.
                if (name.isBlank()) null else decode(name) to decode(value)
            }
            .toMap()
    }

    /** The `state` of the authorisation [url], or `null` when absent or blank. */
    fun stateOf(url: String): String? = queryParameters(url)["state"]?.takeIf { it.isNotBlank() }

    /**
     * Malformed percent escapes make decode throw; the raw text is then kept. '+' decodes to a
     * space.
     */
    private fun decode(value: String): String =
        runCatching { URLDecoder.decode(value, "UTF-8") }.getOrDefault(value)
}
