package de.quavilin.pikopop.push.troubleshoot

import java.util.concurrent.CancellationException

/**
 * Runs [TroubleshootCheck]s in [TroubleshootStep] order, passing their states
 * on. A step whose prerequisite failed or was skipped is [CheckState.Skipped]
 * rather than run.
 */
object TroubleshootRunner {
    /** A check that throws is reported as a failed verdict; only cancellation propagates. */
    suspend fun run(
        checks: List<TroubleshootCheck>,
        onState: (TroubleshootStep, CheckState) -> Unit,
    ) {
        val byStep = checks.associateBy { it.step }
        val states = mutableMapOf<TroubleshootStep, CheckState>()
        // A step with no check emits no state and records none, so it never blocks the steps that
        // depend on it.
        TroubleshootStep.entries.forEach { step ->
            val check = byStep[step] ?: return@forEach
            val blockedBy =
                step.prerequisite?.takeIf { states[it].blocksDependents() }
            val state =
                if (blockedBy != null) {
                    CheckState.Skipped(waitsFor = blockedBy)
                } else {
                    // Skipped steps never pass through Running.
                    onState(step, CheckState.Running)
                    CheckState.Done(verdictOf(check))
                }
            states[step] = state
            onState(step, state)
        }
    }

    /**
     * A check that throws is reported as a failure with no fix rather than
     * propagated. Cancellation is rethrown.
     */
    suspend fun verdictOf(check: TroubleshootCheck): CheckVerdict =
        try {
            check.run()
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            CheckVerdict.Failed(finding = "Diese Prüfung ist unerwartet abgebrochen.", fix = null)
        }

    // A prerequisite without a recorded state does not block anything.
    private fun CheckState?.blocksDependents(): Boolean =
        this is CheckState.Skipped ||
            (this is CheckState.Done && verdict is CheckVerdict.Failed)
}
