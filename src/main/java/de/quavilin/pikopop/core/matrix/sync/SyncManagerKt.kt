package de.quavilin.pikopop.core.matrix.sync

/**
 * Retry backoff starts at one second and is capped at one minute.
 */
private const val INITIAL_BACKOFF_MILLIS = 1_000L

private const val MAX_BACKOFF_MILLIS = 60_000L

/**
 * Upper bound on how long a single [SyncLease] is held.
 */
private const val DEFAULT_LEASE_TIMEOUT_MILLIS = 120_000L
