package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.media.MediaSizing

/**
 * Eine Datei, die unverändert hinausgeht: mit ihrem Namen und allem, was in ihr steckt. Nur die Beschreibung kommt dazu.
 */
data class StagedFile(val original: OutgoingFile, val caption: String = "") {

    /**
     * The name is passed through from the file as it will be sent.
     */
    val fileName: String get() = original.fileName

    /**
     * Falls back to the fixed unknown-size text whenever readableSize gives null.
     */
    val sizeLabel: String get() = MediaSizing.readableSize(original.sizeBytes) ?: StagedFileTexts.UNKNOWN_SIZE

    /**
     * Der Text wird nur getrimmt; bleibt nichts übrig, geht keine Beschreibung mit.
     */
    fun toSend(): OutgoingFile = original.copy(caption = caption.trim().ifBlank { null })
}
