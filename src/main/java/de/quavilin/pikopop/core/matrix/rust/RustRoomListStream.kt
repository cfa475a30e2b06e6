/*
 * Turns the SDK's room list into two flows: ordered snapshots of joined, non-space rooms and lists
 * of invitations. The private rooms() channelFlow registers a loading-state listener and an
 * entries listener on the service's allRooms list. Both callbacks change and read one shared room
 * list and loaded flag under a lock on that list, and push copies into the channel. snapshots()
 * and invitations() each collect rooms() anew, so every collection starts its own listeners, and
 * both drop any room whose calls throw.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.room.RoomOrder
import java.lang.ref.Reference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import org.matrix.rustcomponents.sdk.Membership
import org.matrix.rustcomponents.sdk.Room
import org.matrix.rustcomponents.sdk.RoomListEntriesDynamicFilterKind
import org.matrix.rustcomponents.sdk.RoomListEntriesListener
import org.matrix.rustcomponents.sdk.RoomListEntriesUpdate
import org.matrix.rustcomponents.sdk.RoomListLoadingState
import org.matrix.rustcomponents.sdk.RoomListLoadingStateListener
import org.matrix.rustcomponents.sdk.RoomListService

/** Wraps the Rust SDK room list entry stream into typed snapshots. */
class RustRoomListStream(
    private val roomListService: suspend () -> RoomListService?,
    private val spaces: suspend () -> List<SpaceSummary>,
) {

    /** Maps room list updates to ordered snapshots of joined, non-space rooms. */
    fun snapshots(): Flow<RoomListSnapshot> = rooms().map { state ->
        val spaceList = spaces()
        // Maps each space ID to its child room IDs for the mapper; if two spaces share an ID,
        // associate keeps the last one.
        val parentToChildren = spaceList.associate { it.roomId to it.childRoomIds }
        // A throwing membership or isSpace call excludes the room, and a failing mapper drops only
        // that room, not the whole snapshot.
        val summaries = state.rooms
            .filter { room -> runCatching { room.membership() == Membership.JOINED && !room.isSpace() }.getOrDefault(false) }
            .mapNotNull { room ->
                runCatching { RoomSummaryMapper.toSummary(room, parentToChildren) }.getOrNull()
            }
        RoomListSnapshot(
            RoomOrder.ordered(summaries),
            state.loaded,
        )
    }

    fun invitations(): Flow<List<Invitation>> = rooms().map { state ->
        state.rooms
            .filter { room -> runCatching { room.membership() == Membership.INVITED }.getOrDefault(false) }
            .mapNotNull { room -> runCatching { RoomSummaryMapper.toInvitation(room) }.getOrNull() }
    }

    private data class RoomListState(
        val rooms: List<Room>,
        val loaded: Boolean,
    )

    /** Streams all non-left rooms together with the loading state until the collector closes. */
    private fun rooms(): Flow<RoomListState> = channelFlow {
        val service = roomListService()
        /**
         * Without a service, one empty, not-loaded state is sent and the flow then completes.
         */
        if (service == null) {
            send(RoomListState(rooms = emptyList(), loaded = false))
            return@channelFlow
        }
        val list = mutableListOf<Room>()
        var loaded = false
        val roomList = service.allRooms()
        val loadingState = roomList.loadingState(
            object : RoomListLoadingStateListener {
                override fun onUpdate(state: RoomListLoadingState) {
                    runCatching {
                        synchronized(list) {
                            // The flag is written under the lock because the entries callback
                            // reads it on its own thread.
                            loaded = state is RoomListLoadingState.Loaded
                            // trySend never suspends, so it can be called from the SDK callback.
                            trySend(RoomListState(rooms = list.toList(), loaded = loaded))
                        }
                    }
                }
            },
        )
        /**
         * Seeds the flag from the state at registration, so the first emitted state already
         * reflects it.
         */
        loaded = loadingState.state is RoomListLoadingState.Loaded

        val results = roomList.entriesWithDynamicAdapters(
            100u,
            object : RoomListEntriesListener {
                override fun onUpdate(roomEntriesUpdate: List<RoomListEntriesUpdate>) {
                    runCatching {
                        synchronized(list) {
                            // Updates are applied in the order given, since each one refers to
                            // positions left by the one before.
                            roomEntriesUpdate.forEach { update ->
                                list.apply(update)
                            }
                            // Sends a copy, so collectors never see later changes to the shared
                            // list.
                            trySend(RoomListState(rooms = list.toList(), loaded = loaded))
                        }
                    }
                }
            },
        )
        /**
         * Emits the current state right away, before the filter lets the first update come, so
         * this starting state can't overtake that update in the channel.
         */
        send(synchronized(list) { RoomListState(rooms = list.toList(), loaded = loaded) })
        results.controller().setFilter(RoomListEntriesDynamicFilterKind.NonLeft)
        val entriesHandle = results.entriesStream()
        /**
         * Keeps the producer running until the collector closes, then stops both streams; the
         * fence keeps results reachable until the entries handle is cancelled.
         */
        awaitClose {
            entriesHandle.cancel()
            Reference.reachabilityFence(results)
            loadingState.stateStream.cancel()
        }
    }.flowOn(Dispatchers.IO)
}
