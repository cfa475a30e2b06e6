package de.quavilin.pikopop.livelocation

internal const val LIVE_LOCATION_CHANNEL_ID: String = "piko-live-location"

internal const val LIVE_LOCATION_NOTIFICATION_ID: Int = 33_554_432

/** Shown when a share ended because location was switched off. */
internal const val LIVE_LOCATION_OFF_NOTIFICATION_ID: Int = LIVE_LOCATION_NOTIFICATION_ID + 1

/**
 * Kept apart from STOP_REQUEST_CODE so the open and stop pending intents never share a request
 * code.
 */
private const val OPEN_REQUEST_CODE: Int = LIVE_LOCATION_NOTIFICATION_ID + 1

private const val STOP_REQUEST_CODE: Int = LIVE_LOCATION_NOTIFICATION_ID
