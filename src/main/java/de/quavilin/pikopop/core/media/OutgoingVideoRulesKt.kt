package de.quavilin.pikopop.core.media

/**
 * Matched against the start of the major brand.
 */
private const val QUICKTIME_BRAND_PREFIX = "qt"

private const val THIRD_GENERATION_BRAND_PREFIX = "3g"

private const val VIDEO_MIME_PREFIX = "video/"

/** Rotations that are not a multiple of this swap width and height. */
private const val HALF_TURN = 180
