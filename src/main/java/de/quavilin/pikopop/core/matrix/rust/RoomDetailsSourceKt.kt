/*
 * Converts SDK room members into the app's member profiles and holds the page size used when
 * reading members.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomMemberProfile
import de.quavilin.pikopop.core.matrix.model.RoomMembership

import org.matrix.rustcomponents.sdk.MembershipState
import org.matrix.rustcomponents.sdk.RoomMember

/**
 * Converted to UInt for each nextChunk call in RoomDetailsSource.readMembers.
 */
internal const val MEMBER_CHUNK = 100

internal fun RoomMember.toProfile() = RoomMemberProfile(
    userId = userId,
    displayName = displayName,
    avatarUrl = avatarUrl,
    membership = membership.toDomain(),
)

/**
 * The five known SDK states map one to one; any other state becomes Unknown.
 */
private fun MembershipState.toDomain(): RoomMembership = when (this) {
    MembershipState.Join -> RoomMembership.Joined
    MembershipState.Invite -> RoomMembership.Invited
    MembershipState.Knock -> RoomMembership.Knocking
    MembershipState.Leave -> RoomMembership.Left
    MembershipState.Ban -> RoomMembership.Banned
    else -> RoomMembership.Unknown
}
