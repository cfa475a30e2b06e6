package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest

/**
 * Der leere Zustand nach dem ersten Sync wird für einen kurzen
 * Moment als Laden gezeigt.
 *
 * Ankommende Updates brechen das Warten ab und gewinnen.
 */
internal object RoomListReadiness {
    /** Wartezeit, bevor eine leere Liste nach dem ersten Sync angezeigt wird. */
    const val EMPTY_LIST_SETTLES_AFTER_MILLIS: Long = 1_500

    /**
     * Übersetzt Roh-Versionen in Anzeige-Versionen:
     * - leere Liste nach abgeschlossenem ersten Sync → zunächst der Ladezustand.
     * - trifft in der Wartezeit keine neue Version ein, wird die leere Liste
     *   angezeigt.
     * - alle anderen Versionen werden unverändert weitergereicht.
     */
    fun settling(snapshots: Flow<RoomListSnapshot>): Flow<RoomListSnapshot> = snapshots.transformLatest { snapshot ->
        // Erst mit abgeschlossener erster Untersuchung darf eine leere Liste
        // in den Roh-Wartezustand.
        if (snapshot.firstSyncCompleted && snapshot.rooms.isEmpty()) {
            // An empty list after the first sync is shown as loading first. transformLatest
            // cancels this branch when a newer snapshot arrives, so the empty state only appears
            // if nothing follows within the wait.
            emit(RoomListSnapshot.Loading)
            // If another snapshot comes within 1,500 ms, this block is cancelled and the empty
            // snapshot is never emitted.
            delay(EMPTY_LIST_SETTLES_AFTER_MILLIS)
        }
        emit(snapshot)
    }
}
