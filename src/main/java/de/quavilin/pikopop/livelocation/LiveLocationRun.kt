package de.quavilin.pikopop.livelocation

import de.quavilin.pikopop.core.matrix.model.LiveLocationFailureKind
import de.quavilin.pikopop.core.matrix.model.SessionState

/**
 * Five seconds, 5_000 ms.
 */
internal const val LIVE_LOCATION_RETRY_MILLIS: Long = 5_000L

private const val STOP_ATTEMPTS: Int = 3

/** Failures that another try may clear. */
internal val WORTH_A_RETRY: Set<LiveLocationFailureKind> = setOf(
    LiveLocationFailureKind.NotFound,
    LiveLocationFailureKind.Network,
    LiveLocationFailureKind.NoSession,
)

/** Failures that another try at stopping a beacon may clear. */
internal val STOP_WORTH_A_RETRY: Set<LiveLocationFailureKind> = setOf(
    LiveLocationFailureKind.NotFound,
    LiveLocationFailureKind.Network,
)

/** Failures that mean the beacon has already ended. */
val BEACON_IS_OVER: Set<LiveLocationFailureKind> = setOf(
    LiveLocationFailureKind.NotLive,
    LiveLocationFailureKind.Redacted,
    LiveLocationFailureKind.UnknownRoom,
)

/**
 * Only a signed-out or ended session gives up the share; any other state keeps it, even one that
 * has failed.
 */
internal fun SessionState.abandonsTheShare(): Boolean =
    this is SessionState.SignedOut || this is SessionState.Ended
