/*
 * Describes the playback stage of one message video: opening, ready with a local file path, or
 * failed with a reason text.
 */
package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.MessageContent

sealed interface VideoPlaybackState {
    val video: MessageContent.Video

    data class Opening(
        override val video: MessageContent.Video,
    ) : VideoPlaybackState

    data class Ready(
        override val video: MessageContent.Video,
        val path: String,
    ) : VideoPlaybackState

    data class Failed(
        override val video: MessageContent.Video,
        val reason: String,
    ) : VideoPlaybackState
}
