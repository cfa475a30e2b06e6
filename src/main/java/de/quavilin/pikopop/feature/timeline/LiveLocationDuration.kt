package de.quavilin.pikopop.feature.timeline

/**
 * One minute in milliseconds: 60 × 1000.
 */
private const val MINUTE_MILLIS = 60_000L
