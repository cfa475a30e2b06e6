/*
 * Checks that PushPayload.parse takes the room and event id out of a push body's notification
 * object, and returns null for any body it cannot read.
 */
package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.PushedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PushPayloadTest {
    @Test
    fun readsRoomAndEventOfAMatrixPush() {
        // ${'$'} puts a literal dollar sign into the raw string, so the event id is "$e". The
        // counts and extra fields do not change the result.
        val body = """{"notification":{"room_id":"!r:x","event_id":"${'$'}e","counts":{"unread":1}},"extra":1}"""
        assertEquals(PushedEvent(roomId = "!r:x", eventId = "\$e"), PushPayload.parse(body))
    }

    @Test
    fun malformedPushesGiveNull() {
        // Malformed cases: not JSON, a top-level array, no event_id, a blank room_id, and a
        // notification that is a string. Each input is also the assertion message.
        listOf(
            "not json",
            "[]",
            """{"notification":{"room_id":"!r:x"}}""",
            """{"notification":{"room_id":" ","event_id":"${'$'}e"}}""",
            """{"notification":"text"}""",
        ).forEach { assertNull(it, PushPayload.parse(it)) }
    }
}
