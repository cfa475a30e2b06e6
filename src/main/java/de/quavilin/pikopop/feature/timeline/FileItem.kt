package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.MediaSizing

/** Der deutsche Text des Speicher-Hinweises. */
private const val SAVE_HINT = "zum Speichern antippen"

/**
 * Der sichtbare Inhalt einer Dateinachricht. [name] trägt den deutschen
 * Fallback "Datei", [sizeLabel] die lesbare Größe, [caption] die
 * Beschriftung, [description] die zusammengesetzte Beschreibung.
 */
data class FileItem(
    val name: String,
    val sizeLabel: String?,
    val caption: String?,
    val savable: Boolean,
    val description: String,
) {
    companion object {
        fun of(content: MessageContent.FileAttachment): FileItem {
            // Blank or missing names become "Datei", so the description checks the raw fileName to
            // avoid "Datei Datei".
            val name = content.fileName?.trim()?.takeIf { it.isNotEmpty() } ?: "Datei"
            val size = MediaSizing.readableSize(content.sizeBytes)
            // Savable only with a source; the save hint is appended to the description only then.
            val savable = content.source != null
            // A null size is dropped, e.g. "Datei bericht.pdf, zum Speichern antippen".
            val description =
                listOfNotNull(
                    if (content.fileName.isNullOrBlank()) "Datei" else "Datei $name",
                    size,
                    SAVE_HINT.takeIf { savable },
                ).joinToString(", ")
            return FileItem(
                name = name,
                sizeLabel = size,
                caption = content.caption?.trim()?.takeIf { it.isNotEmpty() },
                savable = savable,
                description = description,
            )
        }
    }
}
