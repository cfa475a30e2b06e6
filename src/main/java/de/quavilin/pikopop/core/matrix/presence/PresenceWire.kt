package de.quavilin.pikopop.core.matrix.presence

import de.quavilin.pikopop.core.matrix.model.PresenceReading
import de.quavilin.pikopop.core.matrix.model.UserPresence
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Die Feldnamen der Anwesenheits-Antwort des Servers. */
private const val PRESENCE = "presence"
private const val LAST_ACTIVE_AGO = "last_active_ago"
private const val CURRENTLY_ACTIVE = "currently_active"
private const val STATUS_MESSAGE = "status_msg"

/**
 * The online entry reuses the label text, so changing PresenceTexts.ONLINE would break parsing.
 */
private val WIRE_VALUES: Map<String, UserPresence> = mapOf(
    PresenceTexts.ONLINE to UserPresence.ONLINE,
    "unavailable" to UserPresence.UNAVAILABLE,
    "offline" to UserPresence.OFFLINE,
)

/**
 * Liest die Anwesenheits-Antwort des Servers, statt sie blind zu nehmen.
 *
 * Unlesbares, Unbekanntes und ein bloßes `offline` ohne weitere Angaben
 * ergeben [PresenceReading.Unknown].
 */
object PresenceWire {

    private val json = Json { ignoreUnknownKeys = true }

    fun read(body: String): PresenceReading =
        runCatching {
            // A body that is not a JSON object throws here, and runCatching maps that to Unknown.
            val obj = json.parseToJsonElement(body).jsonObject
            // A missing presence field or a value outside the three known ones returns Unknown at
            // once.
            val presence =
                WIRE_VALUES[obj[PRESENCE]?.jsonPrimitive?.content]
                    ?: return PresenceReading.Unknown

            // Ein `offline` ohne jede weitere Angabe ist keine Auskunft, sondern
            // ein Nichtwissen.
            if (presence == UserPresence.OFFLINE && saysNothingBeyondTheWord(obj)) {
                // A key counts even with a JSON null value, so offline plus "status_msg": null
                // stays Known.
                return PresenceReading.Unknown
            }
            PresenceReading.Known(presence)
        }.getOrDefault(PresenceReading.Unknown)

    /**
     * `true`, wenn die Antwort weder `last_active_ago` noch `currently_active`
     * noch `status_msg` enthält.
     */
    private fun saysNothingBeyondTheWord(obj: JsonObject): Boolean =
        !obj.containsKey(LAST_ACTIVE_AGO) && !obj.containsKey(CURRENTLY_ACTIVE) && !obj.containsKey(STATUS_MESSAGE)
}
