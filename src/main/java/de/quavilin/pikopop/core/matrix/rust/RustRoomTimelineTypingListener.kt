package de.quavilin.pikopop.core.matrix.rust

import kotlinx.coroutines.channels.ProducerScope

import org.matrix.rustcomponents.sdk.TypingNotificationsListener

/**
 * Wandelt die tippenden SDK-Kennungen (ohne den eigenen Nutzer) in
 * Anzeigenamen und schickt sie in den Kanal.
 */
internal class RustRoomTimelineTypingListener(
    private val scope: ProducerScope<List<String>>,
    private val timeline: RustRoomTimeline,
) : TypingNotificationsListener {
    override fun call(typingUserIds: List<String>) {
        try {
            // The own user is removed before the name lookup. An update containing only the own
            // user therefore sends an empty list.
            scope.trySend(typingUserIds.filter { it != timeline.ownUser }.map { timeline.mapper.nameOf(it) })
        } catch (_: Throwable) {
            // Fehler werden wie beim RustRoomTimelineSnapshotListener verworfen.
        }
    }
}
