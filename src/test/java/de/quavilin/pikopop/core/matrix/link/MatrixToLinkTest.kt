/*
 * Checks MatrixToLink.parse on both link forms: matrix.to URLs, whose percent-encoded fragment is
 * decoded and whose via parameters become the server list, and matrix: URIs, whose r, u and roomid
 * segments gain the #, @ and ! sigils while an e segment names an event with $. An unknown segment
 * type, a host that merely begins with matrix.to, and an empty fragment all give Unknown.
 */
package de.quavilin.pikopop.core.matrix.link

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatrixToLinkTest {

    @Test
    fun matrixToLinksNameRoomsWithTheirServers() {
        assertEquals(
            MatrixLink.Room("#kaffee:example.org", listOf("example.org")),
            MatrixToLink.parse("https://matrix.to/#/%23kaffee:example.org?via=example.org"),
        )
    }

    @Test
    fun matrixUrisNameRoomsUsersAndEvents() {
        assertEquals(
            MatrixLink.Room("#kaffee:example.org", listOf("example.org")),
            MatrixToLink.parse("matrix:r/kaffee:example.org?via=example.org"),
        )
        assertEquals(MatrixLink.User("@ada:example.org"), MatrixToLink.parse("matrix:u/ada:example.org"))
        assertEquals(
            MatrixLink.Event("!raum:example.org", "\$ereignis"),
            MatrixToLink.parse("matrix:roomid/raum:example.org/e/ereignis"),
        )
        assertEquals(MatrixLink.Unknown, MatrixToLink.parse("matrix:x/ada:example.org"))
    }

    @Test
    fun foreignHostsAndEmptyFragmentsAreUnknown() {
        assertEquals(MatrixLink.Unknown, MatrixToLink.parse("https://matrix.to.example.org/#/@ada:example.org"))
        assertEquals(MatrixLink.Unknown, MatrixToLink.parse("https://matrix.to/#/"))
    }
}
