package de.quavilin.pikopop.core.matrix.presence

import kotlin.jvm.JvmInline

/**
 * Schlüssel für einen Beobachter, der Anwesenheiten wünscht.
 *
 * Value Class statt `String`, damit ein Beobachter-Schlüssel nicht überall
 * dorthin paßt, wo ein `String` paßt.
 */
@JvmInline
value class PresenceWatcher private constructor(val key: String) {

    companion object {
        /** Der Beobachter der Chatliste. */
        val chatList: PresenceWatcher = PresenceWatcher("chat-list")

        /**
         * Room keys always start with this prefix, so no room id can produce the chat-list key.
         */
        private const val ROOM_PREFIX = "room:"

        /** Der Beobachter für den Raum [roomId]. */
        fun room(roomId: String): PresenceWatcher = PresenceWatcher(ROOM_PREFIX + roomId)
    }
}
