package de.quavilin.pikopop.core.datastore

import kotlinx.serialization.Serializable

/**
 * Persisted authentication session of a Matrix account.
 */
@Serializable
data class StoredSession(
    val userId: String,
    val deviceId: String,
    val homeserverUrl: String,
    val accessToken: String,
    val refreshToken: String? = null,
    /** Serialized OAuth data, if the session was created through OAuth. */
    val oauthData: String? = null,
    /** Sliding sync version used by the session; defaults to `"NATIVE"`. */
    val slidingSyncVersion: String = "NATIVE",
)
