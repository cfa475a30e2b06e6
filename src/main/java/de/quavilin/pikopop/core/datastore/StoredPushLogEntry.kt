/*
 * A serializable push log record whose finish time and result default to null when absent from
 * JSON.
 */
package de.quavilin.pikopop.core.datastore

import kotlinx.serialization.Serializable

@Serializable
internal data class StoredPushLogEntry(
    val receivedAtMillis: Long,
    val processAgeMillis: Long,
    val finishedAtMillis: Long? = null,
    val result: String? = null,
)
