/*
 * Wraps one room's live location sharing: a permission check for the beacon info state event,
 * starting, sending and stopping a share, and a flow of current shares. The flow keeps one list
 * under a lock, applies each callback's batch through LiveLocationMapping, and emits a copy.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.room.GeoUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import org.matrix.rustcomponents.sdk.LiveLocationShareUpdate
import org.matrix.rustcomponents.sdk.LiveLocationsListener
import org.matrix.rustcomponents.sdk.RoomInterface
import org.matrix.rustcomponents.sdk.TaskHandle
import uniffi.ruma_events.StateEventType

/**
 * Live location sharing for a single room.
 *
 * The observer and its subscription live for the whole flow and are released in
 * `awaitClose`. Updates are produced on [Dispatchers.IO].
 */
internal class LiveLocationSource(private val room: RoomInterface) {

    suspend fun allowed(): Boolean {
        val levels = room.getPowerLevels()
        // The finally block destroys the power levels handle even when the check throws.
        try {
            return levels.canOwnUserSendState(StateEventType.BeaconInfo)
        } finally {
            levels.destroy()
        }
    }

    suspend fun start(durationMillis: Long): String {
        // Rejects zero or negative durations here, because toULong would turn -1 into a huge
        // unsigned value.
        require(durationMillis > 0)
        return room.startLiveLocationShare(durationMillis.toULong())
    }

    suspend fun send(point: GeoPoint) {
        // An invalid point throws IllegalArgumentException before anything reaches the room.
        require(GeoUri.isValid(point))
        room.sendLiveLocation(GeoUri.of(point))
    }

    suspend fun stop() {
        room.stopLiveLocationShare()
    }

    fun updates(): Flow<List<LiveLocationShare>> = channelFlow {
        val observer = room.liveLocationsObserver()
        val shares = ArrayList<LiveLocationShare>()
        lateinit var subscription: TaskHandle
        try {
            subscription = observer.subscribe(
                object : LiveLocationsListener {
                    override fun onUpdate(updates: List<LiveLocationShareUpdate>) {
                        runCatching {
                            // The lock lets applying a batch and copying the list happen together,
                            // so an emitted list is never changed afterwards.
                            val snapshot = synchronized(shares) {
                                updates.forEach { LiveLocationMapping.apply(shares, it) }
                                shares.toList()
                            }
                            // trySend never suspends the callback; a snapshot is dropped if the
                            // channel is closed or full.
                            trySend(snapshot)
                        }
                    }
                },
            )
        } catch (cause: Throwable) {
            // If subscribing fails, the observer is released and the error goes to the collector.
            runCatching { observer.destroy() }
            throw cause
        }
        awaitClose {
            // Each release step is wrapped separately so a failing step does not skip the later
            // ones.
            runCatching { subscription.cancel() }
            runCatching { subscription.destroy() }
            runCatching { observer.destroy() }
        }
    }.flowOn(Dispatchers.IO)
}
