/*
 * Holds the German message text for a failed video compression.
 */
@file:JvmName("VideoCompressorKt")

package de.quavilin.pikopop.core.media

internal const val VIDEO_COMPRESSION_FAILED: String = "Das Video konnte nicht komprimiert werden"
