package de.quavilin.pikopop.feature.timeline

/** Why no point could be delivered, phrased for the person holding the phone. */
enum class LocationFailure(val reason: String) {

    /** The master switch is off. */
    Off("Die Standortermittlung ist auf diesem Gerät ausgeschaltet"),

    /** Permission refused. */
    NotPermitted("Ohne Zugriff auf den Standort kann Piko Pop ihn nicht senden"),

    /** Permitted and switched on, but no fix came. */
    NoFix("Der Standort konnte nicht ermittelt werden"),
}
