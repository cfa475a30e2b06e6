/*
 * Holds the German strings for live-location sharing and turns millisecond and meter values into
 * short readable text. The time formatters divide by the private unit constants at the bottom of
 * the file: ages are truncated, while remaining time is rounded up.
 */
package de.quavilin.pikopop.feature.timeline

/**
 * The live-location card, the warning, and the dialog that starts a share.
 *
 * All copy in one place.
 */
object LiveLocationTexts {

    const val LABEL = "Live-Standort"

    const val SHARING_BANNER = "Du teilst deinen Standort"

    const val VIEW = "Ansehen"
    const val STOP = "Beenden"

    const val LIVE = "Live"

    const val NO_POSITION_YET = "noch keine Position"
    const val NO_POSITION_TO_VIEW = "Noch keine Position, die sich zeigen ließe"

    fun foreignBanner(name: String): String = "$name teilt den Standort live"

    const val SHARE_LIVE = "Live teilen für …"
    const val DURATION_TITLE = "Wie lange teilen?"
    const val CANCEL = "Abbrechen"
    const val START = "Teilen"

    fun confirmTitle(roomName: String): String = "Live-Standort in $roomName teilen?"

    fun confirmBody(duration: LiveLocationDuration): String =
        "Piko Pop sendet deinen Standort ${duration.label} lang, jedes Mal, " +
            "wenn du dich bewegst, auch wenn die App im Hintergrund ist. " +
            "Beenden kannst du jederzeit im Raum oder in der Benachrichtigung."

    fun endedLocationOff(roomName: String): String =
        "Die Standortermittlung ist ausgeschaltet, deshalb teilt Piko Pop deinen " +
            "Standort in $roomName nicht mehr. Schalte sie ein und teile ihn erneut."

    const val ENDED = "Live-Standort beendet"
    const val NOT_STARTED = "Der Live-Standort konnte nicht gestartet werden"
    const val NOT_STOPPED = "Der Live-Standort konnte nicht beendet werden"

    const val ALREADY_SHARING = "Du teilst deinen Standort in diesem Raum schon live"

    /** You are not allowed to state a live location in this room. */
    const val FORBIDDEN = "In diesem Raum darfst du keinen Live-Standort teilen"

    const val OWN_NAME = "Du"

    /** For an age, never a wall-clock time. */
    fun ago(elapsedMillis: Long): String = when {
        elapsedMillis < TEN_SECONDS -> "gerade eben"
        // Truncates to whole tens: 37 000 ms gives 37000 / 10000 * 10 = 30, so "vor 30 s".
        elapsedMillis < MINUTE -> "vor ${elapsedMillis / TEN_SECONDS * 10} s"
        // Whole minutes, truncated: 119 999 ms still reads "vor 1 min".
        elapsedMillis < HOUR -> "vor ${elapsedMillis / MINUTE} min"
        else -> "vor ${elapsedMillis / HOUR} h"
    }

    /** Rounded up, so a minute left never reads as none. */
    fun remaining(leftMillis: Long): String {
        // Without this branch, 30 000 ms would round up to "noch 1 min".
        if (leftMillis < MINUTE) return "noch unter 1 min"
        // Ceiling division: 61 000 ms gives (61000 + 59999) / 60000 = 2 minutes.
        val minutes = (leftMillis + MINUTE - 1) / MINUTE
        val hours = minutes / MINUTES_PER_HOUR
        val rest = minutes % MINUTES_PER_HOUR
        // With 90 minutes, hours is 1 and rest is 30, giving "noch 1 h 30 min". With 120 minutes
        // the zero rest is dropped, giving "noch 2 h".
        return when {
            hours == 0L -> "noch $minutes min"
            rest == 0L -> "noch $hours h"
            else -> "noch $hours h $rest min"
        }
    }

    fun distance(meters: Double): String = "${LocationTexts.distance(meters)} entfernt"
}

/**
 * Every unit below is in milliseconds, matching the arguments of ago and remaining.
 */
private const val SECOND = 1_000L

private const val TEN_SECONDS = 10 * SECOND

private const val MINUTE = 60 * SECOND

private const val HOUR = 60 * MINUTE

/**
 * Counts minutes rather than milliseconds, unlike the units above.
 */
private const val MINUTES_PER_HOUR = 60L
