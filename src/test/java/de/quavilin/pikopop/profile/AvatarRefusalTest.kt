/*
 * Pins the limit check of AvatarEncoding.refusalFor: it refuses only when bytes exceed a known
 * server maximum.
 */
package de.quavilin.pikopop.profile

import de.quavilin.pikopop.core.media.AvatarEncoding
import de.quavilin.pikopop.core.media.AvatarRefusal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AvatarRefusalTest {

    @Test
    fun onlyAnAvatarOverTheServersLimitIsRefused() {
        // One byte over refuses and reports both numbers; exactly the limit passes.
        assertEquals(AvatarRefusal.TooLarge(bytes = 2_001, serverMax = 2_000), AvatarEncoding.refusalFor(bytes = 2_001, serverMaxBytes = 2_000))
        assertNull(AvatarEncoding.refusalFor(bytes = 2_000, serverMaxBytes = 2_000))
        // An unknown limit refuses nothing: the server has the last word.
        assertNull(AvatarEncoding.refusalFor(bytes = 50_000_000, serverMaxBytes = null))
    }
}
