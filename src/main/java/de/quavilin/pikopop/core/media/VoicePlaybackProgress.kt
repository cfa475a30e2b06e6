package de.quavilin.pikopop.core.media

import kotlin.ranges.coerceIn

/** Umrechnung zwischen Wiedergabeposition, Bruchteil der Dauer und Anzeige. */
object VoicePlaybackProgress {
    /**
     * Die Wiedergabeposition als Bruchteil der Nachrichtendauer, auf 0..1 begrenzt. Ohne
     * gueltige Dauer ist der Bruchteil 0.
     */
    fun fraction(positionMillis: Long, durationMillis: Long?): Float {
        if (durationMillis == null || durationMillis <= 0) return 0f
        // For example, 1500 of 6000 ms gives 0.25, and a position past the end gives 1.
        return (positionMillis.toFloat() / durationMillis).coerceIn(0f, 1f)
    }

    /** Der Wiedergabemoment bei [fraction], oder `null` ohne gueltige Dauer. */
    fun millisAt(fraction: Float, durationMillis: Long?): Long? {
        if (durationMillis == null || durationMillis <= 0) return null
        // For example, 0.5 of 6000 ms gives 3000, and toLong truncates any fraction of a
        // millisecond.
        return (fraction.coerceIn(0f, 1f) * durationMillis).toLong()
    }

    /** Die Sekundenanzeige: spielt sie, die verstrichene, sonst die gesamte Nachricht. */
    fun label(positionMillis: Long, durationMillis: Long?, playing: Boolean): String =
        VoiceDurationLabel.of(if (playing) positionMillis else durationMillis)
}
