/*
 * Tracks other users' presence and announces this device's own presence, both driven by the
 * sign-in and foreground flags. Owners register user IDs through watch, and the merged list feeds
 * two readers. One is a polling loop that, while the app is foregrounded and signed in, reads a
 * rotating slice of users once per interval. The other reads newly watched users who have no
 * reading yet. Readings land in presences, while a separate loop publishes the desired own
 * presence and heartbeats while it is online. When no presence is desired, watchers and readings
 * are both cleared.
 */
package de.quavilin.pikopop.core.matrix.presence

import de.quavilin.pikopop.core.matrix.model.PresenceReading
import de.quavilin.pikopop.core.matrix.model.UserPresence
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PresenceCoordinator internal constructor(
    private val source: PresenceSource,
    private val sink: PresenceSink,
    signedIn: Flow<Boolean>,
    scope: CoroutineScope,
    private val intervalMillis: Long = PresencePolicy.REFRESH_INTERVAL_MILLIS,
    private val usersPerRound: Int = PresencePolicy.USERS_PER_ROUND,
    private val heartbeatMillis: Long = PresencePolicy.HEARTBEAT_INTERVAL_MILLIS,
) {

    private val known = MutableStateFlow<Map<String, UserPresence>>(emptyMap())
    private val watchers = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    private val foreground = MutableStateFlow(false)
    private val session = MutableStateFlow(false)
    private val watched: StateFlow<List<String>> = watchers
        .map { PresenceRegistry.merge(it) }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())
    private val active: Flow<Boolean> = combine(foreground, session) { fg, sess -> fg && sess }.distinctUntilChanged()

    /**
     * Rotation position carried between polling rounds so that successive rounds cover different
     * users. It is only written by the polling loop.
     */
    private var cursor = 0

    val presences: StateFlow<Map<String, UserPresence>> = known.asStateFlow()

    internal val watching: StateFlow<List<String>> = watched

    init {
        scope.launch { runCatching { signedIn.collect { session.value = it } } }
        // collectLatest cancels the running announce, including its heartbeat loop, whenever the
        // desired presence changes.
        scope.launch { runCatching { combine(foreground, session, PresencePlan::desired).distinctUntilChanged().collectLatest(::announce) } }
        scope.launch {
            runCatching {
                active.collectLatest {
                    // Here it is the active value for this emission. When active turns false,
                    // collectLatest cancels this loop at its delay.
                    while (it) {
                        val round = PresencePolicy.round(watched.value, cursor, usersPerRound)
                        cursor = round.nextCursor
                        askAbout(round.userIds)
                        delay(intervalMillis)
                    }
                }
            }
        }
        scope.launch {
            runCatching {
                watched.collect { userIds ->
                    if (isActive()) {
                        // coerceAtLeast(1) keeps at least one read even if usersPerRound is zero
                        // or negative. For example, with 5 watched users, 2 already known and a
                        // limit of 2, this reads the first 2 of the 3 unknown users.
                        askAbout(userIds.filterNot { it in known.value }.take(usersPerRound.coerceAtLeast(1)))
                    }
                }
            }
        }
    }

    private fun isActive(): Boolean = foreground.value && session.value

    fun watch(owner: String, userIds: Collection<String>) {
        // Calling watch again with the same owner replaces that owner's list, because adding a
        // pair overwrites its key. Duplicates are dropped only within one owner's list.
        watchers.update { it + (owner to userIds.distinct()) }
    }

    fun onForeground() {
        foreground.value = true
    }

    fun onBackground() {
        foreground.value = false
    }

    /**
     * Declares this device's presence for the new lifecycle state, and heartbeats while the
     * state stays online. Without a desired presence all watchers and known presences are cleared.
     * Publication is non-cancellable, so a state change racing a publish does not abort it.
     */
    private suspend fun announce(desired: UserPresence?) {
        if (desired == null) {
            watchers.value = emptyMap()
            known.value = emptyMap()
            return
        }
        publishToTheEnd(desired)
        if (desired != UserPresence.ONLINE) return
        while (true) {
            delay(heartbeatMillis)
            publishToTheEnd(desired)
        }
    }

    private suspend fun publishToTheEnd(presence: UserPresence) {
        withContext(NonCancellable) { runCatching { sink.publish(presence) } }
    }

    private suspend fun askAbout(userIds: List<String>) {
        // Reads users one at a time. A cancellation is rethrown so the calling loop can stop. Any
        // other failure counts as Unknown and removes the user from known.
        userIds.forEach { userId ->
            val reading = runCatching { source.read(userId) }
                .getOrElse { e -> if (e is CancellationException) throw e else PresenceReading.Unknown }
            when (reading) {
                is PresenceReading.Known -> known.update { it + (userId to reading.presence) }
                PresenceReading.Unknown -> known.update { it - userId }
            }
        }
    }
}
