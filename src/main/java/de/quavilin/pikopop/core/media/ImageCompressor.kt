package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.OutgoingImage

/** User-facing message for a failed compression. */
internal const val COMPRESSION_FAILED = "Das Bild konnte nicht komprimiert werden"

/**
 * The size, quality and codec rules an implementation applies are computed by ImageCompression
 * without touching pixels.
 */
interface ImageCompressor {

    /**
     * Re-encodes a staged image. Returns the original whenever compressing would not help;
     * see [CompressionOutcome].
     */
    suspend fun compress(source: OutgoingImage): CompressionOutcome
}
