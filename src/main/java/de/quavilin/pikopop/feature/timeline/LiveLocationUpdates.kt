package de.quavilin.pikopop.feature.timeline

/** How the platform's location provider is asked for fixes while a share runs. */
object LiveLocationUpdates {

    /** Not faster than this. */
    const val MIN_INTERVAL_MILLIS = 15_000L

    /** Movement below this does not ask for a fresh fix. */
    const val MIN_DISTANCE_METERS = 25f
}
