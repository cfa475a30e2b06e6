package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.push.ReadRooms
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Watches the local room read state and tells the [NotificationCenter] about
 * every room that has been read since it was notified.
 *
 * Snapshots are only looked at once the first sync has completed; failures of
 * the room stream and of a single snapshot are ignored.
 */
@Singleton
class ReadRoomRelay @Inject constructor(
    private val repository: RoomRepository,
    private val center: NotificationCenter,
) {
    /**
     * The returned Job is a child of scope, so cancelling either stops the watch. Each call
     * launches its own watcher.
     */
    fun start(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default): Job =
        scope.launch(dispatcher) {
            repository.observeRooms()
                .filter { it.firstSyncCompleted }
                .catch { /* keep watching */ }
                .collect { snapshot ->
                    runCatching {
                        // center.current is read again for each snapshot, so each comparison uses
                        // the notification state at that moment. An exception here drops only this
                        // snapshot, and later snapshots are still collected.
                        ReadRooms.readSinceNotified(center.current, snapshot).forEach { room ->
                            center.onRoomRead(room)
                        }
                    }
                }
        }
}
