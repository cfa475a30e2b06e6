package de.quavilin.pikopop.core.matrix.link

/** Where a tapped link leads. */
sealed interface DeepLinkDestination {
    /** Open the timeline, optionally scrolled to [eventId]. */
    data class Timeline(val roomId: String, val eventId: String? = null) : DeepLinkDestination

    /** The room is not among joined rooms. */
    data class NotAMember(val roomIdOrAlias: String) : DeepLinkDestination {
        /**
         * Built on each read rather than stored, so it stays out of equals, hashCode and copy.
         */
        val message: String get() = DeepLinkTexts.notAMember(roomIdOrAlias)
    }

    /** No direct chat exists with the user. */
    data class NoDirectChat(val userId: String) : DeepLinkDestination {
        /**
         * Recomputed per read from userId, like NotAMember.message.
         */
        val message: String get() = DeepLinkTexts.noDirectChat(userId)
    }

    /** Not signed in yet. */
    data object SignInFirst : DeepLinkDestination

    /** Nothing to show (unknown link). */
    data object Nothing : DeepLinkDestination
}
