/*
 * Extension functions that convert SDK room values into platform-free models for the room mapper.
 * Hero lists become member previews, and a latest event value yields both a timestamp and a
 * LatestEvent for the preview line. Remote and local events share one content mapping, fed with a
 * sender name taken from the profile when it is ready and the sender ID otherwise. The content
 * mapping branches first by content kind, then by message-like kind, then by message type, and its
 * catch-all branches fall back to generic descriptions or the message body.
 */
@file:JvmName("RoomSummaryMapperKt")

package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.room.LatestEvent
import de.quavilin.pikopop.core.matrix.room.RoomMemberPreview
import org.matrix.rustcomponents.sdk.LatestEventValue
import org.matrix.rustcomponents.sdk.MessageType
import org.matrix.rustcomponents.sdk.MsgLikeKind
import org.matrix.rustcomponents.sdk.ProfileDetails
import org.matrix.rustcomponents.sdk.RoomInfo
import org.matrix.rustcomponents.sdk.TimelineItemContent

/** Wandelt Hero-ID/Name/Avatar in plattformfreie Vorschau-Modelle um. */
internal fun RoomInfo.heroPreviews(): List<RoomMemberPreview> =
    heroes.map { RoomMemberPreview(it.userId, it.displayName, it.avatarUrl) }

/** Liest den Zeitstempel einheitlich aus einem [LatestEventValue]. */
internal fun LatestEventValue.timestampMillis(): Long = when (this) {
    is LatestEventValue.Remote -> timestamp.toLong()
    is LatestEventValue.RemoteInvite -> timestamp.toLong()
    is LatestEventValue.Local -> timestamp.toLong()
    // 0 is the timestamp when there is no latest event. Because this when is an expression over
    // the SDK variants, a variant added to LatestEventValue stops compilation here until it is
    // handled.
    LatestEventValue.None -> 0L
}

/** Bildet einen rohen Raum-SDK-Event-Wert plattformfrei auf [LatestEvent] ab. */
internal fun LatestEventValue.toLatestEvent(): LatestEvent = when (this) {
    is LatestEventValue.Remote -> content.toLatestEvent(profile.senderName(sender))
    is LatestEventValue.Local -> content.toLatestEvent(profile.senderName(sender))
    is LatestEventValue.RemoteInvite -> LatestEvent.Other(senderName = inviter ?: "", description = "Einladung")
    // Invites carry no content to map; a null inviter becomes an empty sender name, and the
    // description is fixed. Sender names fall back per event, e.g. a Ready profile with a null
    // display name, or a profile not yet ready, both yield the raw sender ID.
    LatestEventValue.None -> LatestEvent.None
}

/** Löst den Absendernamen aus dem rohen Profil auf; fällt auf die ID zurück. */
private fun ProfileDetails.senderName(senderId: String): String =
    if (this is ProfileDetails.Ready) displayName ?: senderId else senderId

/** Bildet den Inhalt eines Raum-Ereignisses auf ein [LatestEvent] ab. */
private fun TimelineItemContent.toLatestEvent(senderName: String): LatestEvent = when (this) {
    is TimelineItemContent.MsgLike -> when (val kind = content.kind) {
        is MsgLikeKind.Message -> when (val msg = kind.content.msgType) {
            is MessageType.Image -> LatestEvent.Image(senderName, msg.content.caption)
            is MessageType.Video -> LatestEvent.Video(senderName)
            is MessageType.Audio -> LatestEvent.Audio(senderName)
            is MessageType.File -> LatestEvent.File(senderName)
            // Übrige Nachrichtentypen über den Body darstellen.
            else -> LatestEvent.TextMessage(senderName, kind.content.body)
        }
        is MsgLikeKind.Sticker -> LatestEvent.Sticker(senderName)
        is MsgLikeKind.UnableToDecrypt -> LatestEvent.Undecryptable(senderName)
        is MsgLikeKind.Poll -> LatestEvent.Other(senderName, kind.question)
        is MsgLikeKind.LiveLocation -> LatestEvent.Other(senderName, "Live-Standort")
        // Redacted is matched as a single object rather than with is. Only text-like messages show
        // their body, while an image keeps its caption, which may be null, and a poll shows its
        // question.
        MsgLikeKind.Redacted -> LatestEvent.Other(senderName, "Nachricht gelöscht")
        is MsgLikeKind.Other -> LatestEvent.Other(senderName, "Nachricht")
    }
    is TimelineItemContent.RoomMembership -> LatestEvent.Other(senderName, "Mitgliedschaft geändert")
    is TimelineItemContent.ProfileChange -> LatestEvent.Other(senderName, "Profil geändert")
    is TimelineItemContent.State -> LatestEvent.Other(senderName, "Raum geändert")
    is TimelineItemContent.CallInvite -> LatestEvent.Other(senderName, "Anruf")
    // Übrige Inhaltsarten einheitlich als generisches Ereignis darstellen.
    else -> LatestEvent.Other(senderName, "Ereignis")
}
