/*
 * German user-facing texts for video loading, unplayable videos and load failures.
 */
@file:JvmName("VideoPlaybackKt")

package de.quavilin.pikopop.core.media

internal const val VIDEO_OPENING: String = "Video wird geladen \u2026"

internal const val VIDEO_NOT_PLAYABLE: String = "Dieses Video kann Piko Pop nicht abspielen"

internal const val VIDEO_LOAD_FAILED: String = "Das Video konnte nicht geladen werden"
