package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.OutgoingVideo

/**
 * Komprimiert ein Video nach dem gegebenen Plan.
 *
 * Fehlschläge kommen als `Result` zurück. `onProgress` bekommt den Fortschritt in Prozent.
 */
interface VideoCompressor {
    /**
     * Takes only a Transcode plan, so a kept video never reaches the compressor.
     */
    suspend fun compress(
        video: OutgoingVideo,
        plan: VideoCompressionPlan.Transcode,
        onProgress: (percent: Int) -> Unit,
    ): Result<OutgoingVideo>
}
