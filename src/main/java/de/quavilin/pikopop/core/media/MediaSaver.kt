package de.quavilin.pikopop.core.media

/** Saves received media where the user finds it again: the gallery, or a destination they chose. */
interface MediaSaver {
    /** True where the gallery can't be written directly and the user must pick a destination. */
    val needsDestination: Boolean

    /** Saves into the gallery; the result is the new entry's URI. */
    suspend fun saveToGallery(media: SavedMedia): Result<String>

    /** Writes into the chosen [destination], a content URI. */
    suspend fun writeTo(destination: String, media: SavedMedia): Result<Unit>
}
