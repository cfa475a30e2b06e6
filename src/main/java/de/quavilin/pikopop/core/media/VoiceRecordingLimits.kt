package de.quavilin.pikopop.core.media

/**
 * Grenzen für Sprachaufnahmen: eine Mindest- und eine Höchstdauer, dazu der Takt und die Anzahl
 * der Messwerte für die Wellenform.
 */
object VoiceRecordingLimits {
    /** Aufnahmen kürzer als das gelten als zu kurz. */
    const val MIN_MILLIS = 1_000L

    /** Nach fünf Minuten ist das Limit erreicht. */
    const val MAX_MILLIS = 5 * 60 * 1_000L

    /** Abstand zwischen zwei Lautstärke-Messungen. */
    const val SAMPLE_INTERVAL_MILLIS = 100L

    /** So viele Stellen führt die Wellenform, die von der Aufnahme bleibt. */
    const val MAX_BUCKETS = 100

    /**
     * A recording of exactly MIN_MILLIS, 1000 ms, is long enough; only strictly shorter ones count
     * as too short.
     */
    fun tooShort(millis: Long): Boolean = millis < MIN_MILLIS

    /** Ob die Aufnahme die Höchstdauer erreicht hat. */
    fun reachedLimit(millis: Long): Boolean = millis >= MAX_MILLIS
}
