package de.quavilin.pikopop.feature.timeline

/**
 * Private, so only declarations in this file can implement it.
 */
private interface FixOutcome
