package de.quavilin.pikopop.feature.sticker

/**
 * Five waits of this length add up to 7.5 seconds.
 */
const val BACKGROUND_MODEL_WAIT_MILLIS = 1_500L
const val BACKGROUND_MODEL_RETRIES = 5
