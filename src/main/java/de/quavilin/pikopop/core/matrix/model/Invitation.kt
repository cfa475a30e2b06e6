package de.quavilin.pikopop.core.matrix.model

/** A pending room invite awaiting an explicit accept/decline. */
data class Invitation(
    val roomId: String,
    val displayName: String,
    val avatarUrl: String?,
    /** Display name of whoever sent the invitation. */
    val inviterName: String,
    val inviterUserId: String,
    val isDirect: Boolean,
)
