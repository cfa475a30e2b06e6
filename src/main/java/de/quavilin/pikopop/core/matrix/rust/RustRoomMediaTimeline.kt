package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.RoomMediaTimeline
import de.quavilin.pikopop.core.matrix.model.BackPagination
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import org.matrix.rustcomponents.sdk.Room
import org.matrix.rustcomponents.sdk.TimelineDiff
import org.matrix.rustcomponents.sdk.Timeline
import org.matrix.rustcomponents.sdk.TimelineListener

private const val GALLERY_PAGE: Short = 50

/**
 * Rust-SDK-backed [RoomMediaTimeline] over a single SDK timeline, back-paginated in pages of
 * [GALLERY_PAGE] items.
 *
 * [close] destroys the owned SDK handles; the event stream leads with the current snapshot and
 * then follows the SDK's timeline diffs.
 */
class RustRoomMediaTimeline(
    override val roomId: String,
    private val room: Room,
    private val timeline: Timeline,
    ownUserId: String,
) : RoomMediaTimeline {

    private val mapper = TimelineEventMapper(ownUserId)

    override fun events(): Flow<List<TimelineEvent>> = channelFlow {
        // RawTimelineItem list = canonical SDK state; mutated in place by apply().
        val list = ArrayList<RawTimelineItem>()
        // The listener is registered before the initial snapshot is read, so diffs that arrive in
        // between still reach the list.
        val handle = timeline.addListener(object : TimelineListener {
            override fun onUpdate(diff: List<TimelineDiff>) {
                // never propagate a failure out of the SDK listener callback.
                runCatching {
                    // The lock is needed because SDK callbacks can mutate the list while the
                    // initial snapshot is read. events() builds a new list, so a sent snapshot is
                    // not changed by later diffs.
                    val snapshot = synchronized(list) {
                        for (d in diff) list.apply(d, mapper)
                        list.events()
                    }
                    // trySend never suspends inside this callback. If the channel is full or
                    // closed, this snapshot is dropped, and the next one still carries the whole
                    // state.
                    trySend(snapshot)
                }
            }
        })
        // Emit the current (usually empty) snapshot first.
        val initial = synchronized(list) { list.events() }
        send(initial)
        // Teardown: cancel and release the listener handle.
        awaitClose {
            // The handle is cancelled before it is destroyed.
            runCatching { handle.cancel() }
            runCatching { handle.destroy() }
        }
    }.flowOn(Dispatchers.IO)

    override suspend fun paginateBackwards(): Result<BackPagination> = ffi {
        // The SDK reports true once the start of the timeline has been reached.
        val reachedStart = timeline.paginateBackwards(GALLERY_PAGE.toUShort())
        if (reachedStart) BackPagination.START_REACHED else BackPagination.MORE_AVAILABLE
    }

    override fun close() {
        // Release the timeline handle, then the room handle.
        runCatching { timeline.destroy() }
        runCatching { room.destroy() }
    }
}

/** Emits only [RawTimelineItem.Event] items, mapped to the wire-free [TimelineEvent]. */
private fun List<RawTimelineItem>.events(): List<TimelineEvent> =
    filterIsInstance<RawTimelineItem.Event>().map { it.event }
