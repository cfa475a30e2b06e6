/*
 * Maps a parsed link to a destination. Unknown links give Nothing, even before the sign-in check,
 * and signed-out users always get SignInFirst. Room and event links resolve through roomFor, and
 * user links pick the first direct room that lists that user.
 */
package de.quavilin.pikopop.core.matrix.link

import de.quavilin.pikopop.core.matrix.model.RoomSummary

/** Pure routing: a [MatrixLink] plus session state and the joined rooms yield the destination. */
object DeepLinkRouting {
    fun destinationFor(
        link: MatrixLink,
        signedIn: Boolean,
        rooms: List<RoomSummary>,
    ): DeepLinkDestination {
        // Checked before sign-in, so an unknown link never asks the user to sign in.
        if (link == MatrixLink.Unknown) return DeepLinkDestination.Nothing
        if (!signedIn) return DeepLinkDestination.SignInFirst
        return when (link) {
            is MatrixLink.Room ->
                roomFor(link.idOrAlias, rooms)?.let { DeepLinkDestination.Timeline(it.roomId) }
                    ?: DeepLinkDestination.NotAMember(link.idOrAlias)
            is MatrixLink.Event ->
                roomFor(link.roomIdOrAlias, rooms)?.let {
                    // The timeline gets the matched room's own id, so a link by alias still opens
                    // by roomId.
                    DeepLinkDestination.Timeline(it.roomId, eventId = link.eventId)
                } ?: DeepLinkDestination.NotAMember(link.roomIdOrAlias)
            is MatrixLink.User ->
                rooms.firstOrNull { it.isDirect && link.userId in it.directUserIds }
                    ?.let { DeepLinkDestination.Timeline(it.roomId) }
                    ?: DeepLinkDestination.NoDirectChat(link.userId)
            // Already returned above, but the when needs this branch to be exhaustive.
            MatrixLink.Unknown -> DeepLinkDestination.Nothing
        }
    }

    /** Rooms match by id or by one of their aliases. */
    private fun roomFor(idOrAlias: String, rooms: List<RoomSummary>): RoomSummary? =
        rooms.firstOrNull { it.roomId == idOrAlias || idOrAlias in it.aliases }
}
