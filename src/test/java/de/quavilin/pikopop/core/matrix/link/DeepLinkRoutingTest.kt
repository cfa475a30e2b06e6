/*
 * Checks DeepLinkRouting.destinationFor against two joined rooms built by room, one reachable by
 * its alias and one a direct chat with a single user. An alias or user found among the rooms leads
 * to that room's timeline; an alias not among them gives NotAMember carrying the alias. Signed
 * out, a known alias gives SignInFirst, while an Unknown link gives Nothing rather than
 * SignInFirst.
 */
package de.quavilin.pikopop.core.matrix.link

import de.quavilin.pikopop.core.matrix.model.RoomSummary
import org.junit.Assert.assertEquals
import org.junit.Test

class DeepLinkRoutingTest {

    private val kaffee = room("!kaffee:example.org", aliases = listOf("#kaffee:example.org"))
    private val ada = room("!ada:example.org", direct = listOf("@ada:example.org"))
    private val rooms = listOf(kaffee, ada)

    private fun route(link: MatrixLink, signedIn: Boolean = true) = DeepLinkRouting.destinationFor(link, signedIn, rooms)

    @Test
    fun joinedRoomsByAliasAndDirectChatsOpenTheirTimeline() {
        assertEquals(DeepLinkDestination.Timeline(kaffee.roomId), route(MatrixLink.Room("#kaffee:example.org")))
        assertEquals(DeepLinkDestination.Timeline(ada.roomId), route(MatrixLink.User("@ada:example.org")))
    }

    @Test
    fun otherLinksExplainWhyNothingOpens() {
        assertEquals(DeepLinkDestination.NotAMember("#tee:example.org"), route(MatrixLink.Room("#tee:example.org")))
        assertEquals(DeepLinkDestination.SignInFirst, route(MatrixLink.Room("#kaffee:example.org"), signedIn = false))
        assertEquals(DeepLinkDestination.Nothing, route(MatrixLink.Unknown, signedIn = false))
    }

    /**
     * isDirect is derived from whether any direct user IDs were passed, so each summary stays
     * consistent with its own lists.
     */
    private fun room(id: String, aliases: List<String> = emptyList(), direct: List<String> = emptyList()) =
        RoomSummary(
            roomId = id, displayName = id, avatarUrl = null, isDirect = direct.isNotEmpty(), isEncrypted = true,
            isMuted = false, unreadNotificationCount = 0, unreadMessageCount = 0, lastActivityAtMillis = 0,
            preview = "", aliases = aliases, directUserIds = direct,
        )
}
