/*
 * Turns message content and event types into short single-line German labels for previews and
 * placeholders. describe dispatches on the MessageContent subtype. Bodies, captions and file names
 * are flattened with oneLine, and a blank result falls back to a fixed label. Stickers, polls and
 * locations go through withDetail. Unsupported content with no description goes to
 * describeUnsupported, which checks a fixed type map before building a sentence that names the
 * type. The public constants feed both that map and describe.
 */
package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.MessageContent

/**
 * Kurz- und Vorschautext für Zeitleisten-Inhalte, die Piko Pop nicht als Blase zeichnet.
 */
public object TimelineEventDescriber {

    /**
     * Shared by describedTypes and describe, so a preview and an unsupported-type description of
     * the same kind show the same word; several type names map to one constant, such as both
     * poll-start types to POLL.
     */
    public const val STICKER: String = "Sticker"
    public const val IMAGE: String = "Bild"
    public const val FILE: String = "Datei"
    public const val AUDIO: String = "Audio"
    public const val VIDEO: String = "Video"
    public const val VOICE_MESSAGE: String = "Sprachnachricht"
    public const val POLL: String = "Umfrage"
    public const val LOCATION: String = "Standort"
    public const val LIVE_LOCATION: String = "Live-Standort"
    public const val UNDECRYPTABLE: String = "Nachricht kann nicht entschlüsselt werden"
    public const val REDACTED: String = "Nachricht gelöscht"
    public const val UNKNOWN_EVENT: String = "Unbekanntes Ereignis"

    /** Beschreibungen für bekannte Ereignistypen. */
    private val describedTypes = mapOf(
        "m.sticker" to STICKER,
        "m.image" to IMAGE,
        "m.file" to FILE,
        "m.audio" to AUDIO,
        "m.room.member" to "Mitgliedschaft geändert",
        "m.room.name" to "Raumname geändert",
        "m.room.topic" to "Thema geändert",
        "m.room.avatar" to "Raumbild geändert",
        "m.room.encryption" to "Verschlüsselung eingeschaltet",
        "m.room.create" to "Raum erstellt",
        "m.poll.start" to POLL,
        "org.matrix.msc3381.poll.start" to POLL,
        "m.location" to LOCATION,
        "m.beacon_info" to LIVE_LOCATION,
        "org.matrix.msc3672.beacon_info" to LIVE_LOCATION,
        "m.beacon" to LIVE_LOCATION,
        "org.matrix.msc3672.beacon" to LIVE_LOCATION,
        "m.call.invite" to "Anruf",
    )

    /** Beschreibung für einen Ereignistyp, den Piko Pop nicht zeichnet. */
    public fun describeUnsupported(eventType: String): String =
        describedTypes[eventType]
            ?: if (eventType.isBlank()) UNKNOWN_EVENT
            else "Ereignis $eventType kann Piko Pop nicht anzeigen"

    /**
     * Must name every MessageContent subtype, since the when is used as an expression without
     * else. Example: a Text body of Hallo, two line breaks and an indented Welt becomes "Hallo
     * Welt", while a blank body becomes "Nachricht". A Video uses its caption, then its file name,
     * and falls back to VIDEO only if both are null or blank.
     */
    public fun describe(content: MessageContent): String = when (content) {
        is MessageContent.Text -> content.body.oneLine().ifBlank { "Nachricht" }
        is MessageContent.Notice -> content.body.oneLine().ifBlank { "Hinweis" }
        is MessageContent.Emote -> content.body.oneLine().ifBlank { "Aktion" }
        is MessageContent.Image -> content.caption?.oneLine()?.ifBlank { null } ?: IMAGE
        is MessageContent.FileAttachment -> content.fileName?.oneLine()?.ifBlank { null } ?: FILE
        is MessageContent.VoiceMessage -> VOICE_MESSAGE
        is MessageContent.AudioFile -> content.fileName?.oneLine()?.ifBlank { null } ?: AUDIO
        is MessageContent.Video -> firstLine(content.caption, content.fileName) ?: VIDEO
        is MessageContent.Sticker -> withDetail(STICKER, content.body)
        is MessageContent.Poll -> withDetail(POLL, content.question)
        is MessageContent.Location -> withDetail(LOCATION, content.description.orEmpty())
        is MessageContent.LiveLocation -> withDetail(LIVE_LOCATION, content.description.orEmpty())
        is MessageContent.Undecryptable -> UNDECRYPTABLE
        // Matched by equality rather than with is, as a single value.
        MessageContent.Redacted -> REDACTED
        is MessageContent.StateChange -> content.description.oneLine().ifBlank { UNKNOWN_EVENT }
        is MessageContent.Unsupported -> content.description.oneLine().ifBlank {
            // Only reached when the description is blank: an eventType of m.poll.start then yields
            // POLL, and a blank type yields UNKNOWN_EVENT.
            describeUnsupported(content.eventType)
        }
    }

    /** Der erste belegte Wert als eine Zeile — gibt `null`, wenn keiner mit Inhalt bleibt. */
    private fun firstLine(vararg values: String?): String? =
        values.firstNotNullOfOrNull { it?.oneLine()?.ifBlank { null } }

    /** `Label: detail` für Inhalte wie Sticker oder Umfragefrage; ohne Detail nur das Label. */
    private fun withDetail(label: String, detail: String): String =
        if (detail.isBlank()) label else "$label: ${detail.oneLine()}"

    /** Zeilenumbrüche und ihre Leerraum-Ketten zu je einem Leerzeichen, Ränder gekürzt. */
    private fun String.oneLine(): String = replace(Regex("\\s*\\R+\\s*"), " ").trim()
}
