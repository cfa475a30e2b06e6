package de.quavilin.pikopop.core.media

/**
 * Something that can be saved, with the notes shown when it was saved or
 * could not be.
 */
sealed interface SavedMedia {
    val fileName: String
    val mimeType: String
    /**
     * Each implementation supplies its own texts for both outcomes.
     */
    val savedNote: String
    val notSavedNote: String
}
