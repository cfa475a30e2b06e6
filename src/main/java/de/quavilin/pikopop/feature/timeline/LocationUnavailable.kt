package de.quavilin.pikopop.feature.timeline

/** Why nothing was sent, carried as the value rather than parsed back out of the message. */
class LocationUnavailable(
    val failure: LocationFailure,
) : IllegalStateException(failure.reason)

/** The reason a rejection carries, or [LocationFailure.NoFix] when it carries none. */
fun Throwable.locationFailure(): LocationFailure = (this as? LocationUnavailable)?.failure ?: LocationFailure.NoFix
