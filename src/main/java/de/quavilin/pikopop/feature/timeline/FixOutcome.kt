package de.quavilin.pikopop.feature.timeline

/**
 * Sealed, so only declarations in this package can implement it.
 */
internal sealed interface FixOutcome
