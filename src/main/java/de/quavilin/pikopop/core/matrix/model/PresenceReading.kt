package de.quavilin.pikopop.core.matrix.model

/** Presence of a 1:1 counterpart that degrades explicitly when unavailable. */
sealed interface PresenceReading {
    data class Known(val presence: UserPresence) : PresenceReading
    /**
     * Unknown means presence is unavailable and is distinct from every UserPresence value.
     */
    data object Unknown : PresenceReading
}
