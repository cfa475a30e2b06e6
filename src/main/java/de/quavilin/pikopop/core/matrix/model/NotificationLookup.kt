package de.quavilin.pikopop.core.matrix.model

/**
 * The outcome of looking up a single event's notification payload.
 */
sealed interface NotificationLookup {
    /** The event was redacted. */
    data object Redacted : NotificationLookup

    /** The event was found but is not to be shown. */
    data object FilteredOut : NotificationLookup

    /** The notification, with [image] for an image event. */
    data class Found(val notification: RoomNotification, val image: ReceivedImage? = null) : NotificationLookup

    /** The event could not be found. */
    data object NotFound : NotificationLookup

    /** The lookup failed; [reason] describes why. */
    data class Failed(val reason: String) : NotificationLookup
}
