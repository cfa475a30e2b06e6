package de.quavilin.pikopop.core.matrix.model

/** What receipt of the push resolves to. */
sealed interface PushOutcome {
    /**
     * The image defaults to null, so a notification can be shown without one.
     */
    data class Show(
        val notification: RoomNotification,
        val image: ReceivedImage? = null,
    ) : PushOutcome
    /**
     * Nothing is shown or withdrawn; only the reason is kept.
     */
    data class Ignored(val reason: IgnoreReason) : PushOutcome

    /** A push that must NOT be shown, but whose existing notification for
     *  the given room and event must be withdrawn. */
    data class Withdraw(val roomId: String, val eventId: String) : PushOutcome
}
