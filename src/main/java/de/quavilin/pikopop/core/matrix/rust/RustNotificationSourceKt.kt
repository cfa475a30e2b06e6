/*
 * Turns a Rust SDK notification item, plus the pushed event it was resolved from, into the app's
 * RoomNotification with a German body text chosen by event kind. Room and event ids come from the
 * push; names, avatars, timestamp and body come from the SDK item. Invites and timeline events are
 * the two handled shapes, and anything else gets the generic text, which also marks the
 * notification unreadable. Two further helpers read the same timeline content to pull out an image
 * payload or detect a beacon update.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.PushedEvent
import de.quavilin.pikopop.core.matrix.model.ReceivedImage
import de.quavilin.pikopop.core.matrix.model.RoomNotification
import de.quavilin.pikopop.core.matrix.push.NotificationText

import org.matrix.rustcomponents.sdk.MessageLikeEventContent
import org.matrix.rustcomponents.sdk.MessageType
import org.matrix.rustcomponents.sdk.NotificationEvent
import org.matrix.rustcomponents.sdk.NotificationItem
import org.matrix.rustcomponents.sdk.StateEventContent
import org.matrix.rustcomponents.sdk.TimelineEventContent

/** Body text for a notification whose message could not be loaded. */
const val NOTIFICATION_UNRESOLVED = "Die Nachricht konnte nicht geladen werden"

/** Maps a Rust [NotificationItem] to the thin domain projection the push layer consumes. */
internal fun NotificationItem.toDomain(event: PushedEvent): RoomNotification {
    val invite = this.event as? NotificationEvent.Invite
    val timeline = this.event as? NotificationEvent.Timeline
    // The timeline sender wins, then the invite sender; with neither the id is empty, and
    // localName then returns an empty name too.
    val senderId = timeline?.event?.senderId() ?: invite?.sender.orEmpty()
    // A blank display name is replaced by the localpart of the timeline or invite sender.
    val senderName = senderInfo.displayName?.takeIf { it.isNotBlank() } ?: localName(senderId)
    val rawBody = when {
        invite != null -> NotificationText.invitationBody(senderName)
        timeline != null -> timeline.event.content().notificationBody()
        else -> "Neue Nachricht"
    }
    // isReadable compares the body with the generic fallback, so encrypted, unknown or most state
    // content counts as unreadable; invites get timestamp 0 because they carry no timeline event.
    return RoomNotification(
        roomId = event.roomId,
        eventId = event.eventId,
        roomName = roomInfo.displayName,
        roomAvatarUrl = roomInfo.avatarUrl,
        senderId = senderId,
        senderName = senderName,
        senderAvatarUrl = senderInfo.avatarUrl,
        body = rawBody,
        timestampMillis = timeline?.event?.timestamp()?.toLong() ?: 0L,
        isDirect = roomInfo.isDm || roomInfo.isDirect,
        isNoisy = isNoisy == true,
        isInvitation = invite != null,
        isReadable = rawBody != "Neue Nachricht",
    )
}

/** The image payload of this notification, or null when it is not an image. */
fun NotificationItem.receivedImage(): ReceivedImage? {
    val content = (event as? NotificationEvent.Timeline)?.event?.content()
    val messageType = (content as? TimelineEventContent.MessageLike)?.content
    if (messageType !is MessageLikeEventContent.RoomMessage) return null
    // Only a room message whose converted content is an Image yields a result; the joined member
    // count is narrowed with toInt.
    val image = messageType.messageType.toMessageContent("", null) as? MessageContent.Image ?: return null
    return ReceivedImage(image = image, memberCount = roomInfo.joinedMembersCount.toInt())
}

/** The localpart of a user id (`@alice:example.org` -> `alice`), falling back to the id itself. */
private fun localName(userId: String): String {
    // A blank localpart falls back to the whole id: "@:example.org" is returned unchanged, while
    // "bob" with no @ or colon stays "bob".
    val local = userId.removePrefix("@").substringBefore(':')
    return local.ifBlank { userId }
}

private fun TimelineEventContent.notificationBody(): String = when (this) {
    is TimelineEventContent.MessageLike -> content.notificationBody()
    is TimelineEventContent.State -> content.notificationBody()
}

/**
 * Only beacon info gets its own text; every other state event is treated as unreadable.
 */
private fun StateEventContent.notificationBody(): String = when (this) {
    is StateEventContent.BeaconInfo -> "Live-Standort"
    else -> "Neue Nachricht"
}

/**
 * Whether this push is a location-share (m.beacon) *update* rather than a new share starting.
 */
internal fun NotificationItem.isLocationUpdate(): Boolean {
    val content = (event as? NotificationEvent.Timeline)?.event?.content()
    val messageLike = (content as? TimelineEventContent.MessageLike)?.content
    // Only Beacon message-like events count, so BeaconInfo state events, which get the
    // Live-Standort body, return false here.
    return messageLike is MessageLikeEventContent.Beacon
}

private fun MessageLikeEventContent.notificationBody(): String = when (this) {
    is MessageLikeEventContent.RoomMessage -> messageType.notificationBody()
    MessageLikeEventContent.Sticker -> "Sticker"
    MessageLikeEventContent.RoomEncrypted -> "Neue Nachricht"
    is MessageLikeEventContent.Poll -> NotificationText.pollBody(question)
    else -> "Neue Nachricht"
}

/**
 * Images use "Bild" only when there is no caption; file names pass through the same text helper as
 * message bodies.
 */
private fun MessageType.notificationBody(): String = when (this) {
    is MessageType.Text -> NotificationText.bodyForText(content.body)
    is MessageType.Notice -> NotificationText.bodyForText(content.body)
    is MessageType.Emote -> NotificationText.bodyForText(content.body)
    is MessageType.Image -> content.caption?.let { NotificationText.bodyForText(it) } ?: "Bild"
    is MessageType.File -> NotificationText.bodyForText(content.filename)
    is MessageType.Audio -> "Sprachnachricht"
    is MessageType.Video -> "Video"
    is MessageType.Location -> NotificationText.locationBody(content.description)
    else -> "Neue Nachricht"
}
