package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail

/**
 * Downloads attachments. Failures come back as Result values and an unknown upload limit as null,
 * so callers handle both.
 */
interface MediaRepository {

    /** Downloads one attachment, optionally as a thumbnail. */
    suspend fun loadMedia(media: MediaRef, thumbnail: MediaThumbnail? = null): Result<ByteArray>

    /** Downloads one attachment and returns it as a local file. */
    suspend fun openMediaFile(media: MediaRef, fileName: String, mimeType: String?): Result<MediaFile>

    /** The server's max upload size in bytes, or null when unknown. */
    suspend fun maxUploadSize(): Long?
}
