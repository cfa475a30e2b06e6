/*
 * Opens Matrix room timelines, media-gallery timelines and media content through the Rust SDK
 * client, and owns the single outbound send queue. Each open or load call first obtains the
 * restored client, then looks up a room or parses a media source, and wraps the SDK handles in the
 * app's own timeline and media-file types. Room timelines receive the shared send queue, while
 * media timelines do not.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.RoomMediaTimeline
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.CoroutineScope
import org.matrix.rustcomponents.sdk.MediaSource

class RustMatrixRepository(
    private val paths: MatrixStorePaths,
    private val scope: CoroutineScope,
) : MatrixRepository, SyncManagerOwner, PresenceOwner {

    /** Zentrale Verwaltung aller ausgehenden Nachrichten. */
    val sendQueue = SendQueue(
        scope = scope,
        factory = OutboundSends(
            restoredClient = { restoredClient() },
            userId = { selfUserId() },
            activity = { userPresenceFlow().value.activity },
            onReplyAborted = { updatePresence(Presence.Online, status = null) },
        ),
    )

    override suspend fun openTimeline(roomId: String): Result<RoomTimeline> = ffi {
        val client = restoredClient()
        val room = client.getRoom(roomId) ?: throw IllegalArgumentException("Raum $roomId ist unbekannt")
        val timeline = try {
            room.timeline()
        } catch (e: Throwable) {
            // If the timeline cannot be created, the room handle is destroyed before rethrowing; a
            // failure inside destroy is swallowed so the original error propagates.
            runCatching { room.destroy() }
            throw e
        }
        RustRoomTimeline(roomId, client, room, timeline, sendQueue, userId = client.userId(), scope = scope)
    }

    override suspend fun openMediaTimeline(roomId: String): Result<RoomMediaTimeline> = ffi {
        val client = restoredClient()
        val room = client.getRoom(roomId) ?: throw IllegalArgumentException("Raum $roomId ist unbekannt")
        // The room handle is released only if the timeline could not be opened.
        val timeline = try {
            room.timelineWithConfiguration(MediaGalleryTimeline.configuration())
        } catch (e: Throwable) {
            runCatching { room.destroy() }
            throw e
        }
        RustRoomMediaTimeline(roomId, room, timeline, userId = client.userId())
    }

    override suspend fun loadMedia(media: MediaRef, thumbnail: MediaThumbnail?): Result<ByteArray> = ffi {
        val client = restoredClient()
        val source = MediaSource.fromJson(media.sourceJson)
        // A null thumbnail fetches the full content; otherwise a thumbnail of the requested width
        // and height is fetched.
        if (thumbnail == null) {
            client.getMediaContent(source)
        } else {
            client.getMediaThumbnail(source, thumbnail.width.toULong(), thumbnail.height.toULong())
        }
    }

    override suspend fun openMediaFile(media: MediaRef, fileName: String, mimeType: String?): Result<MediaFile> = ffi {
        val client = restoredClient()
        val source = MediaSource.fromJson(media.sourceJson)
        val handle = client.getMediaFile(
            mediaSource = source,
            filename = fileName,
            mimeType = mimeType ?: "application/octet-stream",
            useCache = true,
            tempDir = paths.cacheDirectory.absolutePath,
        )
        RustMediaFile.of(handle)
    }

}
