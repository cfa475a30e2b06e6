package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.media.ImageCompression
import de.quavilin.pikopop.core.media.MediaScrub
import de.quavilin.pikopop.core.media.MediaSizing

/**
 * Ein zum Senden vorbereitetes Bild mit seinem Komprimierungsstand, seiner Beschreibung und ob es verhüllt gesendet wird.
 */
data class StagedImage(val original: OutgoingImage, val compression: CompressionState = CompressionState.Waiting, val caption: String = "", val veiled: Boolean = false) {

    /**
     * The file path serves as id, so two staged images with the same path share an id.
     */
    val id: String get() = original.filePath

    val fileName: String get() = original.fileName

    val thumbnailPath: String get() = original.filePath

    /**
     * Ob sich die Metadaten bei diesem Format nur durch Komprimieren entfernen lassen.
     */
    val mustCompress: Boolean get() = !MediaScrub.canCleanImage(original.mimeType)

    /** Hinweis zum Komprimierungsstand, falls es einen gibt. */
    val note: String?
        get() = when (val compression = compression) {
            is CompressionState.Kept -> if (mustCompress) StagedImageTexts.METADATA_NEEDS_COMPRESSION else compression.note
            is CompressionState.Failed -> if (mustCompress) StagedImageTexts.METADATA_NEEDS_COMPRESSION else compression.note
            // No note while compression waits, runs or is ready.
            CompressionState.Running,
            CompressionState.Waiting,
            is CompressionState.Ready,
                -> null
        }

    /**
     * Das komprimierte Bild geht hinaus, wenn komprimiert werden soll oder muss und es fertig ist, sonst das Original.
     */
    fun toSend(compress: Boolean): OutgoingImage {
        val compressed = (compression as? CompressionState.Ready)?.image
        val body = when {
            compressed == null -> original // noch nicht fertig (oder gescheitert): das Original geht hinaus
            // mustCompress overrides the user's choice, so a format that cannot otherwise be
            // cleaned sends the compressed copy once it is ready.
            compress || mustCompress -> compressed
            else -> original
        }
        // Der Text wird nur getrimmt; bleibt nichts übrig, geht keine Beschreibung mit.
        val caption = caption.trim().ifBlank { null }
        // veiled and caption replace whatever the chosen image already carried.
        return body.copy(veiled = veiled, caption = caption)
    }

    fun sizeLabel(compress: Boolean): String {
        val size = original.sizeBytes.let(MediaSizing::readableSize) ?: StagedImageTexts.UNKNOWN_SIZE

        // Compression progress and savings appear only when the compressed copy would be sent.
        if (compress || mustCompress) {
            when (val compression = compression) {
                CompressionState.Running -> return "$size, ${StagedImageTexts.RUNNING}"
                is CompressionState.Ready -> {
                    val compressed = compression.image.sizeBytes.let(MediaSizing::readableSize) ?: StagedImageTexts.UNKNOWN_SIZE
                    // A missing size counts as zero bytes for the percentage.
                    val savings = ImageCompression.savingsPercent(original.sizeBytes ?: 0L, compression.image.sizeBytes ?: 0L)
                    return "$size → $compressed ($savings % kleiner)"
                }

                else -> Unit
            }
        }

        return size
    }
}
