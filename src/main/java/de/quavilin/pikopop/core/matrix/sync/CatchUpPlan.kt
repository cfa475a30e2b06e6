package de.quavilin.pikopop.core.matrix.sync

/**
 * The catch-up cadence for an account, decided by [CatchUpSchedule].
 */
sealed interface CatchUpPlan {
    /** A periodic run every [intervalMinutes]. */
    data class Periodic(val intervalMinutes: Long, val requiresNetwork: Boolean = true) : CatchUpPlan

    /** Nothing to run: the account has no session, so there is nothing to catch up. */
    data object Cancelled : CatchUpPlan
}
