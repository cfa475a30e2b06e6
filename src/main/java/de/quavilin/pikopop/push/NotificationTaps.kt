package de.quavilin.pikopop.push

import javax.inject.Inject
import javax.inject.Singleton

/** Intent extra carrying the room id of a tapped notification. */
internal const val EXTRA_TAPPED_ROOM_ID = "de.quavilin.pikopop.extra.TAPPED_ROOM_ID"

/**
 * A notification the user **taps** has been read, so it is cleared through the
 * [NotificationCenter] exactly like a dismissed one.
 */
@Singleton
class NotificationTaps
    @Inject
    constructor(
        private val center: NotificationCenter,
    ) {
        /** Does nothing if the room id is missing. */
        fun consume(roomId: String?) {
            // A null room id is ignored. A room not in the digest causes no publish.
            if (roomId != null) center.onRoomDismissed(roomId)
        }
    }
