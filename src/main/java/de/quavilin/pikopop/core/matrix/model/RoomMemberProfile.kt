package de.quavilin.pikopop.core.matrix.model

import java.util.Locale

data class RoomMemberProfile(
    val userId: String,
    /**
     * The member's display name, or null when there is none.
     */
    val displayName: String?,
    val avatarUrl: String?,
    val membership: RoomMembership,
) {
    /**
     * The name to show: the display name when it is set and not blank, the Matrix ID
     * otherwise.
     */
    val label: String
        get() = displayName?.takeUnless(String::isBlank) ?: userId

    /**
     * The Matrix ID line shown under the label, or null when the label already is the
     * ID and the second line would say it again.
     */
    val matrixIdLine: String?
        get() = userId.takeIf { it != label }

    /** True when [label] is the Matrix ID. */
    val labelIsTheMatrixId: Boolean get() = matrixIdLine == null

    /**
     * Whether the member has been invited but has not joined yet.
     */
    val isInvited: Boolean get() = membership == RoomMembership.Invited

    /**
     * The [label] without a leading `@`, lowercased with `Locale.ROOT`, for sorting.
     */
    val sortKey: String
        get() = label.removePrefix("@").lowercase(Locale.ROOT)
}
