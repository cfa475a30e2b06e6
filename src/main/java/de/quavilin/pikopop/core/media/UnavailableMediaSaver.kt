/*
 * Both save paths return a failed Result with the same message, so callers handle it like any
 * other failed save. It also reports that it needs no destination.
 */
package de.quavilin.pikopop.core.media

/** Saver for when no writer is available; every save fails. */
object UnavailableMediaSaver : MediaSaver {
    override val needsDestination = false

    override suspend fun saveToGallery(media: SavedMedia): Result<String> =
        Result.failure(IllegalStateException("Die Datei konnte nicht gespeichert werden"))

    override suspend fun writeTo(
        destination: String,
        media: SavedMedia,
    ): Result<Unit> = Result.failure(IllegalStateException("Die Datei konnte nicht gespeichert werden"))
}
