package de.quavilin.pikopop.core.media

object VoiceDurationLabel {
    /**
     * Zeichen für „Länge nicht zu ermitteln“.
     */
    const val UNKNOWN: String = "--:--"

    /** Immer `minuten:sekunden`, die Sekunden zweistellig. `2:03`, nie `2:3` und nie Stunden. */
    fun of(millis: Long?): String {
        // Negative values give UNKNOWN, just like null.
        if (millis == null || millis < 0) return UNKNOWN

        // Integer division cuts off the rest: 125,999 ms gives 2:05. After an hour the minutes
        // keep counting, for example 61:00.
        val seconds = millis / 1_000
        val minutes = seconds / 60
        val rest = (seconds % 60).toString().padStart(2, '0')

        return "$minutes:$rest"
    }
}
