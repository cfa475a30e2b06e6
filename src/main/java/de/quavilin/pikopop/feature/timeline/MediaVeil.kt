package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.OutgoingMediaNaming

/**
 * Decides whether an image or a video is shown veiled; [revealed] holds the keys of the
 * messages whose media has already been uncovered.
 */
data class MediaVeil(val revealed: Set<String>) {
    /** Whether [image] is shown veiled. */
    fun veils(key: String, image: MessageContent.Image): Boolean = veils(key, image.fileName)

    /** Whether [video] is shown veiled. */
    fun veils(key: String, video: MessageContent.Video): Boolean = veils(key, video.fileName)

    /** Veiled when the file name carries the veil mark and the message was not revealed yet. */
    private fun veils(key: String, fileName: String?): Boolean =
        OutgoingMediaNaming.marksVeil(fileName) && key !in revealed
}
