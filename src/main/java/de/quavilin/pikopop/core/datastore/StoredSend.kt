package de.quavilin.pikopop.core.datastore

import kotlinx.serialization.Serializable

/**
 * One queued-but-not-yet-sent message owed to a room, in its persisted form.
 *
 * [body] is stored verbatim, as the user composed it.
 *
 * [nextAttemptAtMillis] defaults to [composedAtMillis] when not given.
 */
@Serializable
internal data class StoredSend(
    val id: String,
    val roomId: String,
    val body: String,
    val composedAtMillis: Long,
    val attempts: Int,
    val lastReason: String? = null,
    val recoverable: Boolean = true,
    val nextAttemptAtMillis: Long = composedAtMillis,
)
