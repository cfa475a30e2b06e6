/*
 * Turns a native SDK room handle into the app's domain models: a room-list summary for joined
 * rooms and an invitation for pending ones. Both paths read the room info snapshot first. They
 * then let RoomNaming choose the visible name and avatar from the raw name plus either the heroes
 * or the inviter, and finally assemble the model. Timestamps, hero previews and preview content
 * come from the extension functions beside this object. toSummary also needs a map from space IDs
 * to their child room IDs to list the spaces that contain the room.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.RoomSummary
import de.quavilin.pikopop.core.matrix.room.RoomMemberPreview
import de.quavilin.pikopop.core.matrix.room.RoomNaming
import de.quavilin.pikopop.core.matrix.room.RoomPreviewRenderer
import org.matrix.rustcomponents.sdk.Room
import org.matrix.rustcomponents.sdk.RoomNotificationMode
import uniffi.matrix_sdk_base.EncryptionState

/**
 * Erzeugt die domänen-spezifischen Raum-Modelle aus einem nativen Raum-Handle.
 */
internal object RoomSummaryMapper {

    /** Baut ein [RoomSummary] aus dem nativen Handle und einer Baum-Index-Karte. */
    suspend fun toSummary(room: Room, spaceRoomIds: Map<String, List<String>>): RoomSummary {
        // Room info is fetched once, and every field of the summary below is read from this one
        // value.
        val info = room.roomInfo()
        val isDirect = room.isDirect()
        // The latest event feeds both the activity timestamp and the preview line; a room without
        // one gets timestamp 0 and the None preview.
        val latestEvent = room.latestEvent()
        // The name source prefers the display name over the raw name; if both are null, RoomNaming
        // works only from the hero previews.
        val identity = RoomNaming.identify(
            isDirect = isDirect,
            rawName = info.displayName ?: info.rawName,
            avatarUrl = info.avatarUrl,
            otherMembers = info.heroPreviews(),
        )
        // spaceIds is a reverse lookup over every space entry, e.g. {"!s1": ["!a","!b"], "!s2":
        // ["!b"]} gives ["!s1","!s2"] for room "!b" and an empty list for a room in no space.
        // Aliases list the canonical alias first when it exists, then the alternatives.
        // directUserIds holds hero IDs only for direct rooms.
        return RoomSummary(
            roomId = info.id,
            displayName = identity.displayName,
            avatarUrl = identity.avatarUrl,
            isDirect = isDirect,
            isEncrypted = info.encryptionState == EncryptionState.ENCRYPTED,
            isMuted = info.cachedUserDefinedNotificationMode == RoomNotificationMode.MUTE,
            unreadNotificationCount = info.numUnreadNotifications.toInt(),
            unreadMessageCount = info.numUnreadMessages.toInt(),
            lastActivityAtMillis = latestEvent.timestampMillis(),
            preview = RoomPreviewRenderer.render(latestEvent.toLatestEvent(), info.activeMembersCount.toInt()),
            spaceIds = spaceRoomIds.filterValues { it.contains(info.id) }.keys.toList(),
            aliases = listOfNotNull(info.canonicalAlias) + info.alternativeAliases,
            directUserIds = if (isDirect) info.heroes.map { it.userId } else emptyList(),
            isFavourite = info.isFavourite,
        )
    }

    /** Baut eine [Invitation] aus dem nativen Handle. */
    suspend fun toInvitation(room: Room): Invitation {
        val info = room.roomInfo()
        // The inviter may be null; RoomNaming then gets no member preview and must name the room
        // from its own fields.
        val inviter = info.inviter
        val isDirect = room.isDirect()
        val identity = RoomNaming.identifyInvitation(
            isDirect = isDirect,
            rawName = info.displayName ?: info.rawName,
            avatarUrl = info.avatarUrl,
            inviter = inviter?.let { RoomMemberPreview(it.userId, it.displayName, it.avatarUrl) },
        )
        // The inviter name tries the display name, then the user ID. Without an inviter, both are
        // empty.
        return Invitation(
            roomId = info.id,
            displayName = identity.displayName,
            avatarUrl = identity.avatarUrl,
            inviterName = inviter?.displayName ?: inviter?.userId ?: "",
            inviterUserId = inviter?.userId ?: "",
            isDirect = room.isDirect(),
        )
    }
}
