package de.quavilin.pikopop.feature.timeline

/** Die Warnzeile über der Timeline für einen fremden Live-Standort. */
data class ForeignLiveLocation(
    val beaconId: String,
    val name: String,
) {
    /**
     * Runs on every read and is left out of equals, hashCode and copy.
     */
    val text: String get() = LiveLocationTexts.foreignBanner(name)
}
