package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.RoomNotification
import kotlinx.serialization.json.Json

/**
 * Carries a notification as one JSON string and back.
 *
 * `decode` returns null rather than throwing: a malformed string opens
 * nothing, not a crash.
 */
object RoomNotificationCodec {
    /**
     * Unknown keys are skipped, so a string with extra fields still decodes.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun encode(notification: RoomNotification): String =
        json.encodeToString(RoomNotification.serializer(), notification)

    /**
     * Any decoding exception, not only malformed JSON, yields null.
     */
    fun decode(carried: String): RoomNotification? =
        runCatching { json.decodeFromString(RoomNotification.serializer(), carried) }.getOrNull()
}
