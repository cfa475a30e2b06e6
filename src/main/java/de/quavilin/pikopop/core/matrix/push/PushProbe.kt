package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.PushedEvent

/**
 * Recognises the push-delivery self-test: a probe notification whose event id embeds a
 * per-test nonce (see [eventId] and [nonceOf]).
 *
 * A probe notification must not be treated as a real push; callers check [isProbe].
 */
internal object PushProbe {

    /** The event-id prefix identifying a probe payload. */
    const val EVENT_PREFIX = "\$pikopop-probe-"

    /** The room id every probe payload carries. */
    const val ROOM_ID = "!pikopop-probe:invalid"

    /** A self-test event id carrying [nonce]. */
    fun eventId(nonce: String): String = EVENT_PREFIX + nonce

    /** True when [event] is a probe and must not trigger real-push work. */
    fun isProbe(event: PushedEvent): Boolean =
        event.roomId == ROOM_ID && event.eventId.startsWith(EVENT_PREFIX)

    /** The nonce embedded in [event], or null when [isProbe] is false. */
    fun nonceOf(event: PushedEvent): String? =
        if (isProbe(event)) event.eventId.removePrefix(EVENT_PREFIX) else null
}
