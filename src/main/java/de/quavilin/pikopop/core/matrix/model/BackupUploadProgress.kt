/*
 * Sealed states of the room-key backup upload: waiting, uploading with done and total counts,
 * done, or failed with a message.
 */
package de.quavilin.pikopop.core.matrix.model

/** Progress of the room-key backup upload. */
sealed interface BackupUploadProgress {
    data object Waiting : BackupUploadProgress
    data class Uploading(val done: Int, val total: Int) : BackupUploadProgress
    data object Done : BackupUploadProgress
    data class Failed(val message: String) : BackupUploadProgress
}
