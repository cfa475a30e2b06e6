package de.quavilin.pikopop.livelocation

import android.content.Context
import android.content.Intent
import de.quavilin.pikopop.feature.timeline.LocationPrecision
import de.quavilin.pikopop.feature.timeline.OwnLiveLocation

/**
 * The start and stop intents of [LiveLocationService]: a start carries the whole share in its
 * extras, a stop the room, or no room to stop every share.
 */
object LiveLocationIntents {
    private const val ACTION_START = "de.quavilin.pikopop.action.LIVE_LOCATION_START"
    private const val ACTION_STOP = "de.quavilin.pikopop.action.LIVE_LOCATION_STOP"
    private const val EXTRA_ROOM_ID = "roomId"
    private const val EXTRA_ROOM_NAME = "roomName"
    private const val EXTRA_BEACON_ID = "beaconId"
    private const val EXTRA_PRECISION = "precision"
    private const val EXTRA_STARTED_AT = "startedAtMillis"
    private const val EXTRA_DURATION = "durationMillis"

    fun start(context: Context, share: OwnLiveLocation): Intent =
        Intent(context, LiveLocationService::class.java)
            .setAction(ACTION_START)
            .putExtra(EXTRA_ROOM_ID, share.roomId)
            .putExtra(EXTRA_ROOM_NAME, share.roomName)
            .putExtra(EXTRA_BEACON_ID, share.beaconId)
            .putExtra(EXTRA_PRECISION, share.precision.name)
            .putExtra(EXTRA_STARTED_AT, share.startedAtMillis)
            .putExtra(EXTRA_DURATION, share.durationMillis)

    fun stop(context: Context, roomId: String?): Intent =
        Intent(context, LiveLocationService::class.java)
            .setAction(ACTION_STOP)
            .putExtra(EXTRA_ROOM_ID, roomId)

    /** The share a start intent carries, or null when a part of it is missing. */
    fun shareOf(intent: Intent): OwnLiveLocation? {
        val roomId = intent.getStringExtra(EXTRA_ROOM_ID) ?: return null
        val beaconId = intent.getStringExtra(EXTRA_BEACON_ID) ?: return null
        val precision = LocationPrecision.entries.find { it.name == intent.getStringExtra(EXTRA_PRECISION) } ?: return null
        if (!intent.hasExtra(EXTRA_STARTED_AT) || !intent.hasExtra(EXTRA_DURATION)) return null
        return OwnLiveLocation(
            roomId = roomId,
            roomName = intent.getStringExtra(EXTRA_ROOM_NAME).orEmpty(),
            beaconId = beaconId,
            precision = precision,
            startedAtMillis = intent.getLongExtra(EXTRA_STARTED_AT, 0L),
            durationMillis = intent.getLongExtra(EXTRA_DURATION, 0L),
        )
    }

    /** The room a stop intent names; null stops every share. */
    fun roomOf(intent: Intent): String? = intent.getStringExtra(EXTRA_ROOM_ID)
}
