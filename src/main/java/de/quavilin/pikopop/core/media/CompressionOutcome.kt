package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.OutgoingImage

/**
 * What one compression pass produced. Every non-success is a data value rather than an exception.
 */
sealed interface CompressionOutcome {
    /** A compressed image was produced. */
    data class Compressed(val image: OutgoingImage) : CompressionOutcome

    /** Compression was not attempted or did not apply; the original is kept for [reason]. */
    data class Kept(val reason: CompressionSkip) : CompressionOutcome

    /** Compression was attempted and failed for an unexpected [reason]. */
    data class Failed(val reason: String) : CompressionOutcome
}
