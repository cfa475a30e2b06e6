package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.room.RoomListReadiness
import de.quavilin.pikopop.core.matrix.push.RoomChannels
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Bridges Matrix room state onto per-room push channels.
 *
 * - **Publish** the [de.quavilin.pikopop.core.matrix.push.RoomChannels.wanted] set whenever the room
 *   list changes.
 * - **Clear** every registration on signout, reactive to the terminal [SessionState].
 *
 * The room list is only published once it has settled and its first sync completed.
 */
@Singleton
class RoomChannelRelay @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val roomRepository: RoomRepository,
    private val sink: RoomChannelSink,
) {
    /**
     * Launch the relay jobs in [scope]. Returns the room-channel publisher [Job];
     * the signout clearer runs in a sibling job of the same scope.
     */
    fun start(scope: CoroutineScope): Job {
        // Signout -> clear all, reactive to the terminal state; a failed clear is ignored.
        scope.launch {
            sessionRepository.sessionState
                .catch { /* a failing session flow must not take the relay down */ }
                .collect { state ->
                    if (state is SessionState.SignedOut || state is SessionState.Ended) {
                        // A throwing removeAll is swallowed so later states are still collected.
                        // Every SignedOut or Ended emission repeats the clear.
                        runCatching { sink.removeAll() }
                    }
                }
        }
        // Room set -> publish wanted(), only once settled and the first sync completed.
        val publisher = scope.launch {
            // distinctUntilChanged sits after map so a room update that yields the same wanted set
            // is not republished. catch only covers the stages above it. After a failure the flow
            // completes and this job ends.
            RoomListReadiness
                .settling(roomRepository.observeRooms())
                .filter { it.firstSyncCompleted }
                .map { RoomChannels.wanted(it.rooms) }
                .distinctUntilChanged()
                .catch { /* a failing room flow must not take the relay down */ }
                .collect { wanted -> runCatching { sink.publish(wanted) } }
        }
        // Cancelling this Job leaves the signout clearer running; cancel the scope to stop both.
        return publisher
    }
}
