package de.quavilin.pikopop.core.matrix.push

/**
 * Builds the Matrix pusher for a connection out of its raw registration data.
 *
 * Pure: holds only the mapping rules.
 */
internal object PusherRegistrations {

    /**
     * Null when [endpointUrl] is blank or [gatewayUrl] is not a push-gateway notify endpoint.
     */
    fun of(endpointUrl: String, gatewayUrl: String, deviceLabel: String): PusherRegistration? {
        // The suffix match is exact and case-sensitive. A trailing slash or query, as in
        // "…/v1/notify/", yields null.
        if (endpointUrl.isBlank() || !gatewayUrl.endsWith(NOTIFY_ENDPOINT_SUFFIX)) return null
        return PusherRegistration(
            appId = PIKO_POP_APP_ID,
            pushkey = endpointUrl,
            gatewayUrl = gatewayUrl,
            appDisplayName = PIKO_POP_DISPLAY_NAME,
            deviceDisplayName = safeLabel(deviceLabel),
            lang = DEFAULT_LANG,
            format = PusherFormat.EventIdOnly,
        )
    }

    /**
     * The trimmed device label, or the app display name when it is empty, contains any of
     * [IDENTIFIER_CHARACTERS], or is longer than [MAX_LABEL_LENGTH].
     */
    private fun safeLabel(raw: String): String {
        // Checks run on the trimmed text, so a whitespace-only label counts as empty.
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return PIKO_POP_DISPLAY_NAME
        // For example, "@me:server" or "a/b" falls back to the app display name.
        if (trimmed.any { it in IDENTIFIER_CHARACTERS }) return PIKO_POP_DISPLAY_NAME
        // A label over the limit is replaced, not truncated. 64 characters are kept and 65 fall
        // back.
        return if (trimmed.length > MAX_LABEL_LENGTH) PIKO_POP_DISPLAY_NAME else trimmed
    }

    private const val DEFAULT_LANG = "de"

    /** The path a push gateway's notify endpoint ends with. */
    private const val NOTIFY_ENDPOINT_SUFFIX = "/_matrix/push/v1/notify"

    private const val MAX_LABEL_LENGTH = 64

    /** Characters a device label must not contain. */
    private val IDENTIFIER_CHARACTERS = setOf('@', ':', '/')
}
