package de.quavilin.pikopop.core.matrix.model

/**
 * Parameters for creating a room, including the users to invite on creation.
 */
data class NewRoom(
    val name: String?,
    val topic: String? = null,
    val invite: List<String> = emptyList(),
    val encrypted: Boolean = false,
    val direct: Boolean = false,
) {
    /**
     * The direct chat has no name or topic; userId is the only invite, and encryption is always
     * on.
     */
    companion object {
        /** An encrypted 1:1 chat with [userId]. */
        fun directChatWith(userId: String): NewRoom =
            NewRoom(
                name = null,
                invite = listOf(userId),
                encrypted = true,
                direct = true,
            )
    }
}
