package de.quavilin.pikopop.livelocation

import de.quavilin.pikopop.core.matrix.model.LiveLocationFailureKind

/** How many times recovery tries before it gives up. */
internal const val LIVE_LOCATION_RECOVERY_ATTEMPTS: Int = 3

/** Time allowed for a logout during recovery. */
internal const val LIVE_LOCATION_LOGOUT_BUDGET_MILLIS: Long = 10_000L

/**
 * One minute, 1_000 × 60 = 60,000 ms, the same span as LEASE_HEADROOM_MILLIS in the service.
 */
private val RECOVERY_LEASE_MILLIS: Long = 1_000L * 60

/** Failures that another recovery attempt may clear. */
internal val RECOVERY_WORTH_A_RETRY: Set<LiveLocationFailureKind> = setOf(
    LiveLocationFailureKind.NotFound,
    LiveLocationFailureKind.Network,
)
