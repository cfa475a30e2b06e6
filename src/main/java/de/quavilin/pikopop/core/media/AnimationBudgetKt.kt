package de.quavilin.pikopop.core.media

/** Timeline bounds: concurrent animations and the maximum edge length. */
private const val TIMELINE_CONCURRENT = 7

/**
 * An 800-pixel edge bounds a square frame at 640,000 pixels.
 */
private const val TIMELINE_MAX_EDGE = 800L
