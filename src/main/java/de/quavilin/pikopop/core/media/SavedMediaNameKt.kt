/*
 * Holds the extension value SavedMediaName treats as unknown and the cap on stems that sanitised
 * cuts names to.
 */
@file:JvmName("SavedMediaNameKt")

package de.quavilin.pikopop.core.media

private const val FALLBACK_STEM = "piko-pop"

internal const val UNKNOWN_EXTENSION = "bin"

internal const val MAX_STEM_LENGTH = 60
