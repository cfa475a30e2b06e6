package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.PushLog
import de.quavilin.pikopop.core.matrix.PushRepository
import de.quavilin.pikopop.core.matrix.model.IgnoreReason
import de.quavilin.pikopop.core.matrix.model.PushLogEntry
import de.quavilin.pikopop.core.matrix.model.PushLogResult
import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.push.PushPayload
import de.quavilin.pikopop.core.matrix.push.PushProbe
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PushMessageHandler @Inject constructor(
    private val repository: PushRepository,
    private val center: NotificationCenter,
    private val probes: PushProbes,
    private val log: PushLog,
    private val clock: PushClock,
    private val photos: ReceivedPhotoKeeper,
) {

    // The log writes bracket the whole handling: one on receipt, one with the
    // result. A failing outcome is logged as a crash and rethrown. The writes
    // themselves are swallowed; observability must never cost a notification.
    suspend fun handle(payload: String?): PushOutcome {
        // Captured once and passed to both log writes, so the finished entry carries the same
        // receipt time as the received entry.
        val receivedAt = clock.nowMillis()
        quietly { log.received(PushLogEntry(receivedAt, clock.processAgeMillis())) }

        val outcome = try {
            outcomeOf(payload)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (crash: Exception) {
            // The crash write is wrapped in quietly so a failing log cannot replace the original
            // exception rethrown below.
            quietly { log.finished(receivedAt, clock.nowMillis(), PushLogResult.Crashed) }
            throw crash
        }
        quietly { log.finished(receivedAt, clock.nowMillis(), outcome.logResult()) }
        return outcome
    }

    private suspend fun outcomeOf(payload: String?): PushOutcome {
        // A null or unparsable payload never reaches the repository; it ends as
        // Ignored(Malformed).
        val event = payload?.let(PushPayload::parse) ?: return PushOutcome.Ignored(IgnoreReason.Malformed)

        // A troubleshooting probe is not a notification: it is answered and
        // goes no further.
        PushProbe.nonceOf(event)?.let { nonce ->
            probes.answer(nonce)
            return PushOutcome.Ignored(IgnoreReason.TroubleshootProbe)
        }

        return repository.resolvePushedEvent(event).also { outcome ->
            center.apply(outcome)
            // Last, and best effort: a photo that cannot be kept must not cost
            // the notification above.
            quietly { photos.keep(outcome) }
        }
    }

    // Runs a best-effort write: its failures are swallowed, cancellation is not.
    private suspend fun quietly(write: suspend () -> Unit) {
        try {
            write()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (ignored: Exception) {
            // Best effort by design.
        }
    }

    /**
     * Both whens have no else, so a new PushOutcome or IgnoreReason stops compiling until it gets
     * a log result.
     */
    private fun PushOutcome.logResult(): PushLogResult = when (this) {
        is PushOutcome.Show -> PushLogResult.Shown
        is PushOutcome.Withdraw -> PushLogResult.Withdrawn
        is PushOutcome.Ignored -> when (reason) {
            IgnoreReason.FilteredByRules -> PushLogResult.Filtered
            IgnoreReason.EventNotFound -> PushLogResult.NotFound
            IgnoreReason.Malformed -> PushLogResult.Malformed
            IgnoreReason.NoSession -> PushLogResult.NoSession
            IgnoreReason.Unresolvable -> PushLogResult.Unresolvable
            IgnoreReason.TroubleshootProbe -> PushLogResult.Probe
        }
    }
}
