/*
 * Checks OutboxRules, the functions that schedule resends of a PendingSend: afterAttempt records a
 * failed attempt with the time of the next one, due keeps entries whose time has come, kindOf
 * tells waiting from failed entries, and afterManualRetry makes an entry due again.
 */
package de.quavilin.pikopop.core.matrix.outbox

import de.quavilin.pikopop.core.matrix.model.PendingSend
import org.junit.Assert.assertEquals
import org.junit.Test

class OutboxRulesTest {

    private val parked = PendingSend(id = "a", roomId = "!raum:example.org", body = "Hallo", composedAtMillis = 0)

    @Test
    fun refusedSendsWaitLongerEachTimeUntilTheyGiveUp() {
        val offline = "java.net.UnknownHostException: example.org"
        // A first recoverable failure at 1_000 schedules the next try 2_000 later, at 3_000; due
        // includes an entry exactly at its time and excludes it one millisecond before.
        var entry = OutboxRules.afterAttempt(parked, 1_000, offline, OutboxRules.recoverable(offline))
        assertEquals(3_000, entry.nextAttemptAtMillis)
        assertEquals(listOf<PendingSend>(), OutboxRules.due(listOf(entry), 2_999))
        assertEquals(listOf(entry), OutboxRules.due(listOf(entry), 3_000))

        // Three more failures at time 0 make four in all, with the next try at 16_000 and the
        // entry still Waiting; a fifth turns it Failed, and backoffFor(20) is capped at
        // MAX_BACKOFF_MILLIS.
        repeat(3) { entry = OutboxRules.afterAttempt(entry, 0, offline, true) }
        assertEquals(PendingKind.Waiting, OutboxRules.kindOf(entry))
        assertEquals(16_000, entry.nextAttemptAtMillis)
        entry = OutboxRules.afterAttempt(entry, 0, offline, true)
        assertEquals(PendingKind.Failed, OutboxRules.kindOf(entry))
        assertEquals(OutboxRules.MAX_BACKOFF_MILLIS, OutboxRules.backoffFor(20))

        val retried = OutboxRules.afterManualRetry(entry, 50_000)
        assertEquals(listOf(retried), OutboxRules.due(listOf(retried), 50_000))
    }

    @Test
    fun onlyMissingSessionsAndLostNetworksAreRecoverable() {
        assertEquals(true, OutboxRules.recoverable(NO_SESSION_FOR_SEND))
        assertEquals(true, OutboxRules.recoverable("Connection refused"))
        assertEquals(false, OutboxRules.recoverable("M_FORBIDDEN: not allowed"))
        // An error that is not recoverable makes the entry Failed after its first attempt, with no
        // waiting.
        val refused = OutboxRules.afterAttempt(parked, 0, "M_FORBIDDEN", false)
        assertEquals(PendingKind.Failed, OutboxRules.kindOf(refused))
    }
}
