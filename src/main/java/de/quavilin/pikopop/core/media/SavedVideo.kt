package de.quavilin.pikopop.core.media

/**
 * A video to save to the gallery, read from the file at [path].
 */
class SavedVideo(
    override val fileName: String,
    override val mimeType: String,
    val path: String,
) : SavedMedia {
    override val savedNote: String = "Das Video ist gespeichert"

    override val notSavedNote: String = "Das Video konnte nicht gespeichert werden"
}
