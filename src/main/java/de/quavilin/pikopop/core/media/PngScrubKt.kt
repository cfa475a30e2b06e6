package de.quavilin.pikopop.core.media

private const val SIGNATURE_SIZE = 8

private const val LENGTH_SIZE = 4

private const val TYPE_SIZE = 4

/** The CRC closing each chunk: copied along, never checked. */
private const val CRC_SIZE = 4

/**
 * Reaching this chunk ends the scrub; nothing after it is kept.
 */
private const val END_CHUNK = "IEND"
