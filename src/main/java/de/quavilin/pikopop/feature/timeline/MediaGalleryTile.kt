package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.TimelineEvent

/**
 * One cell of the grid.
 */
sealed interface MediaGalleryTile {
    /** Raw event ID of the tile. */
    val key: String
    /**
     * This is in epoch milliseconds, and MediaGalleryUiState.sections turns it into a month in the
     * given zone.
     */
    val timestampMillis: Long

    data class Image(
        override val key: String,
        override val timestampMillis: Long,
        val content: MessageContent.Image,
    ) : MediaGalleryTile
    data class Video(
        override val key: String,
        override val timestampMillis: Long,
        val content: MessageContent.Video,
    ) : MediaGalleryTile

    /**
     * Reversing comes before distinctBy, which keeps the first occurrence, so the newest copy of a
     * duplicate key survives. For example, the window [a@1, b@2, a@3] gives [a@3, b@2].
     */
    companion object {
        /** Null for anything that is not a remote event or not an image/video with a source. */
        fun of(event: TimelineEvent): MediaGalleryTile? {
            // Anything but EventRef.Remote yields null, so every tile key is a remote event ID.
            if (event.ref !is EventRef.Remote) return null
            return when (val content = event.content) {
                is MessageContent.Image -> content.source?.let {
                    Image(key = event.ref.value, timestampMillis = event.timestampMillis, content = content)
                }
                is MessageContent.Video -> content.source?.let {
                    Video(key = event.ref.value, timestampMillis = event.timestampMillis, content = content)
                }
                else -> null
            }
        }

        /**
         * The tiles of a window in grid order.
         *
         * The window arrives oldest-first; the grid is sorted newest-first. Tiles with a key
         * that was already seen are dropped.
         */
        fun newestFirst(events: List<TimelineEvent>): List<MediaGalleryTile> =
            events.asReversed()
                .mapNotNull(::of)
                .distinctBy { it.key }
    }
}
