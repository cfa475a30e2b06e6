package de.quavilin.pikopop.feature.timeline

/** One outstanding request for the screen to fetch a fix. */
class LocationRequest(private val begin: () -> Unit) {
    /**
     * Every call runs begin again; nothing here prevents a second start.
     */
    fun start() = begin()
}
