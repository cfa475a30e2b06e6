package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.RoomNotification
import de.quavilin.pikopop.core.matrix.room.TimelineEventDescriber

public const val NOTIFICATION_UNREADABLE_BODY: String = "Neue Nachricht"

/**
 * The texts shown in notifications: fixed labels and one-line message bodies.
 */
public object NotificationText {
    public const val UNREADABLE: String = "Neue Nachricht"
    public const val UNNAMED_ROOM: String = "Unterhaltung"

    public const val INVITATION: String = "hat dich eingeladen"

    public const val OWN_NAME: String = "Du"

    // Attachment kinds.
    public const val IMAGE: String = "Bild"
    public const val VIDEO: String = "Video"
    public const val STICKER: String = "Sticker"
    public const val AUDIO: String = "Sprachnachricht"
    public const val FILE: String = "Datei"
    public const val LIVE_LOCATION: String = "Live-Standort"

    public const val LOCATION: String = "Standort"

    /**
     * The location label, followed by the one-line description when there is a readable one.
     */
    public fun locationBody(description: String?): String {
        val oneLine = description?.let { bodyForText(it) } ?: UNREADABLE
        // Compares against UNREADABLE, so a description that reads exactly "Neue Nachricht" shows
        // just the label, like a blank one.
        return if (oneLine == UNREADABLE) LOCATION else "$LOCATION: $oneLine"
    }

    /**
     * Collapses line breaks and their surrounding whitespace into single spaces; a blank result
     * becomes [UNREADABLE].
     */
    public fun bodyForText(raw: String): String {
        // Each run of line breaks and its surrounding whitespace becomes one space, e.g. "Hallo
        // \n\n  Welt " becomes "Hallo Welt". Whitespace inside a line is kept.
        val oneLine = raw.replace(Regex("\\s*\\R+\\s*"), " ").trim()
        return oneLine.ifBlank { UNREADABLE }
    }

    public fun pollBody(question: String): String {
        val oneLine = bodyForText(question)
        // Same rule as the location body: a blank question shows only the label.
        return if (oneLine == UNREADABLE) "Umfrage" else "Umfrage: $oneLine"
    }

    public fun bodyFor(content: MessageContent): String {
        // Undecryptable and redacted events have nothing to describe.
        if (content is MessageContent.Undecryptable || content == MessageContent.Redacted) return UNREADABLE
        // A blank description from the describer also falls back to UNREADABLE.
        return TimelineEventDescriber.describe(content).ifBlank { UNREADABLE }
    }

    public fun invitationBody(senderName: String): String = "$senderName $INVITATION"

    public fun titleFor(notification: RoomNotification): String = when {
        // Direct rooms prefer the sender's name. Blank names fall through to the room name, then
        // to UNNAMED_ROOM.
        notification.isDirect && notification.senderName.isNotBlank() -> notification.senderName
        notification.roomName.isNotBlank() -> notification.roomName
        else -> UNNAMED_ROOM
    }

    /** The summary line naming how many conversations have notifications. */
    public fun summaryFor(conversationCount: Int): String {
        return if (conversationCount <= 1) "1 Unterhaltung" else "$conversationCount Unterhaltungen"
    }
}
