/*
 * Checks the order in which StickerLimits.check reports breaches: edge length first, then the byte
 * budget, then the server's upload limit.
 */
package de.quavilin.pikopop.core.media

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class StickerLimitsTest {

    @Test
    fun edgeComesFirstThenTheBudgetThenAKnownServerLimit() {
        // An edge of 513 exceeds 512 and is the breach reported, even though the bytes also exceed
        // both the budget and the server limit of 1.
        assertEquals(LimitBreach.TooWide(513, 512), StickerLimits.check(513, 10_000_000, 1))
        // 262 144 bytes (256 KiB) is the default budget: one byte more breaks it, and exactly that
        // amount passes.
        assertEquals(LimitBreach.TooManyBytes(262_145, 262_144), StickerLimits.check(512, 262_145, null))
        assertNull(StickerLimits.check(512, 262_144, null))
        // An animation gets its own budget.
        assertNull(StickerLimits.check(512, 2_097_152, null, budget = 2_097_152))
        assertEquals(LimitBreach.OverServerLimit(100_001, 100_000), StickerLimits.check(512, 100_001, 100_000))
        // A zero or negative server limit counts as unknown.
        assertNull(StickerLimits.check(512, 100_001, 0))
    }
}
