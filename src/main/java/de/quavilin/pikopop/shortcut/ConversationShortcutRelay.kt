package de.quavilin.pikopop.shortcut

import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.push.ConversationShortcuts
import de.quavilin.pikopop.core.matrix.room.RoomListReadiness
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
 * Relay that keeps the system conversation shortcuts in sync with the room list and removes the
 * whole set on sign-out or session end.
 *
 * ## Room-list settling
 *
 * The room list is passed through [RoomListReadiness.settling] and only snapshots whose first sync
 * has completed are published, so the shortcut set is not flapped by early, incomplete lists.
 */
@Singleton
class ConversationShortcutRelay @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val roomRepository: RoomRepository,
    internal val sink: ConversationShortcutSink,
) {

    /**
     * Launches the two long-lived collectors on [scope]: one that clears all shortcuts on
     * sign-out or session end, and one that publishes the shortcut set derived from the room list.
     *
     * Returns the [Job] of the room-list collector.
     */
    fun start(scope: CoroutineScope): Job {
        // Sign-out / end-session: remove every shortcut.
        scope.launch {
            // After an error is caught here, this flow completes and no later sign-out clears the
            // shortcuts.
            sessionRepository.sessionState
                .catch { /* errors are ignored; they must not crash the app */ }
                .collect { state ->
                    if (state is SessionState.SignedOut || state is SessionState.Ended) {
                        // runCatching keeps a failing sink call from cancelling the collector.
                        // Every SignedOut or Ended emission calls removeAll, repeats included.
                        runCatching { sink.removeAll() }
                    }
                }
        }
        // Cancelling the returned Job leaves the sign-out collector running; only cancelling the
        // scope stops both.
        return scope.launch {
            // distinctUntilChanged skips room updates that leave the derived shortcut set
            // unchanged, so the sink is not called again. An upstream error reaches catch, which
            // ends this collector for good; it does not resume.
            RoomListReadiness.settling(roomRepository.observeRooms())
                .filter { it.firstSyncCompleted }
                .map { ConversationShortcuts.of(it.rooms) }
                .distinctUntilChanged()
                .catch { /* errors are ignored; they must not crash the app */ }
                .collect { shortcutSet ->
                    runCatching { sink.publish(shortcutSet) }
                }
        }
    }
}
