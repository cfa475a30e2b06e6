package de.quavilin.pikopop.feature.timeline

/**
 * One minute in milliseconds: 60 × 1000.
 */
private const val MINUTE_MILLIS = 60_000L

/** How long a live share runs; [label] reads as a span of time. */
enum class LiveLocationDuration(val millis: Long, val label: String) {
    FifteenMinutes(15 * MINUTE_MILLIS, "15 Minuten"),
    OneHour(60 * MINUTE_MILLIS, "1 Stunde"),
    EightHours(8 * 60 * MINUTE_MILLIS, "8 Stunden"),
}
