/*
 * Turns one video message into the facts the timeline shows: thumbnail, aspect ratio, a
 * duration-and-size label, a spoken description and whether it can play. The label joins whichever
 * of duration and size are present, and becomes "Video" when neither is.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.room.TimelineEventDescriber
import de.quavilin.pikopop.core.media.MediaSizing
import de.quavilin.pikopop.core.media.VoiceDurationLabel

/**
 * Presentation facts for one video message.
 */
object VideoItem {
    /** Calm text for a video this device cannot play. */
    const val NOT_PLAYABLE = "Dieses Video kann Piko Pop nicht abspielen"

    /**
     * A video counts as playable only when it has a source and MediaSizing.canPlay accepts its
     * MIME type, so a video without a source is never playable.
     */
    fun of(content: MessageContent.Video): VideoItemState {
        return VideoItemState(
            poster = content.thumbnailSource,
            aspectRatio = MediaSizing.aspectRatio(content.width, content.height),
            label = labelFor(content),
            description = TimelineEventDescriber.describe(content),
            playable = content.source != null && MediaSizing.canPlay(content.mimeType),
        )
    }

    /** "0:13 · 2,3 MB", dropping whichever half is missing. */
    private fun labelFor(content: MessageContent.Video): String =
        listOfNotNull(
            content.durationMillis?.let(VoiceDurationLabel::of),
            MediaSizing.readableSize(content.sizeBytes),
        ).joinToString(" \u00B7 ").ifBlank { "Video" }
}
