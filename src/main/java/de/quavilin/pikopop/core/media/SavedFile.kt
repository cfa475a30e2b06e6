package de.quavilin.pikopop.core.media

/**
 * A document that has been saved, with the notes shown for saving it.
 */
class SavedFile(
    override val fileName: String,
    override val mimeType: String,
    /** Where the file was saved. */
    val path: String,
) : SavedMedia {
    /**
     * Fixed notes, the same for every document whatever its name or type.
     */
    override val savedNote = "Die Datei ist gespeichert"
    override val notSavedNote = "Die Datei konnte nicht gespeichert werden"
}
