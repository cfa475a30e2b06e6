package de.quavilin.pikopop.core.matrix.model

/**
 * A room's metadata plus its member list, with whether its name and topic may be
 * edited.
 */
data class RoomDetails(
    val roomId: String,
    /**
     * The room's name, or null while the room has none.
     */
    val name: String?,
    val topic: String?,
    val members: List<RoomMemberProfile>,
    /**
     * Whether [name] can be edited.
     */
    val canEditName: Boolean,
    val canEditTopic: Boolean,
) {
    /**
     * The members belonging in the participant list: everyone joined or invited.
     *
     * Joined members come before invited ones; within each group they are ordered
     * by [RoomMemberProfile.sortKey], then by [RoomMemberProfile.userId].
     */
    val participants: List<RoomMemberProfile>
        get() = members
            .filter { it.membership == RoomMembership.Joined || it.membership == RoomMembership.Invited }
            .sortedWith(
                compareBy<RoomMemberProfile>(
                    { it.isInvited },
                    { it.sortKey },
                    { it.userId },
                ),
            )
}
