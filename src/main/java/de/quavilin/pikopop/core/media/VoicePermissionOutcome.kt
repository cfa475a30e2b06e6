package de.quavilin.pikopop.core.media

/** Ergebnis der Anfrage nach dem Mikrofon. */
enum class VoicePermissionOutcome {
    Granted,

    /**
     * Gets the plain explanation, not the hint about the settings.
     */
    Denied,

    /** Nur noch über die Einstellungen der App zu ändern. */
    DeniedForGood,
}
