package de.quavilin.pikopop.core.matrix.model

/**
 * Immutable snapshot of an authenticated Matrix session.
 *
 * The token fields are secrets — [toString] is overridden to redact them.
 *
 * @property deviceId Device identifier.
 * @property homeserverUrl Homeserver base URL.
 * @property refreshToken Null when no refresh token is available.
 * @property oauthData Opaque OAuth data, or null when absent.
 * @property slidingSyncVersion Sliding sync version of the session.
 */
data class MatrixSession(
    val userId: String,
    val deviceId: String,
    val homeserverUrl: String,
    val accessToken: String,
    val refreshToken: String?,
    val oauthData: String?,
    val slidingSyncVersion: String,
) {
    /**
     * The generated data class toString would print accessToken and refreshToken; this override
     * shows only userId, deviceId and homeserverUrl.
     */
    override fun toString(): String =
        "MatrixSession(userId=$userId, deviceId=$deviceId, homeserverUrl=$homeserverUrl, tokens=REDACTED)"
}
