package de.quavilin.pikopop.core.matrix.sync

/**
 * Decides how often catch-up runs.
 */
object CatchUpSchedule {
    /** The system's minimum periodic interval. */
    const val SYSTEM_MINIMUM_MINUTES: Long = 15

    /** The interval when push is not working. */
    const val WITHOUT_PUSH_MINUTES: Long = 15

    /** A longer interval when push is working. */
    const val WITH_PUSH_MINUTES: Long = 4 * 60

    /** The wall-clock budget for one run. */
    const val RUN_BOUND_MILLIS: Long = 90_000

    /** The system's per-run budget (10 min). */
    const val SYSTEM_RUN_BUDGET_MILLIS: Long = 10 * 60 * 1000

    /** Lease headroom beyond the run bound. */
    const val LEASE_HEADROOM_MILLIS: Long = 30_000

    /** The unique work name. */
    const val UNIQUE_NAME: String = "piko-catch-up"

    /**
     * Chooses the cadence for an account.
     *
     * @param hasSession whether the account has a session; without one there is nothing to catch up,
     *   so the plan is [CatchUpPlan.Cancelled].
     * @param pushWorking only lengthens the interval.
     */
    fun planFor(hasSession: Boolean, pushWorking: Boolean): CatchUpPlan {
        // No session cancels whatever the push state.
        if (!hasSession) return CatchUpPlan.Cancelled
        // Push working gives 240 minutes; otherwise the 15-minute system minimum.
        val interval = if (pushWorking) WITH_PUSH_MINUTES else SYSTEM_MINIMUM_MINUTES
        // requiresNetwork keeps its default of true.
        return CatchUpPlan.Periodic(intervalMinutes = interval)
    }
}
