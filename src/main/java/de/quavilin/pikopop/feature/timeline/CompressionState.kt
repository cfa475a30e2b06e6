package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.OutgoingImage

/** Where one pending photo stands in its compression. */
sealed interface CompressionState {
    /** Not started yet. */
    data object Waiting : CompressionState

    /** Compression is running. */
    data object Running : CompressionState

    /** Compressed: [image] is ready to send. */
    data class Ready(
        val image: OutgoingImage,
    ) : CompressionState

    /** Not made smaller: kept as chosen. [note] says why it goes out at full size. */
    data class Kept(
        val note: String,
    ) : CompressionState

    /** Compression failed; [note] says why. */
    data class Failed(
        val note: String,
    ) : CompressionState
}
