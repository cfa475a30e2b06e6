package de.quavilin.pikopop.core.matrix.presence

import de.quavilin.pikopop.core.matrix.model.UserPresence

/**
 * Was gerade veröffentlicht werden soll — oder ob geschwiegen wird.
 */
object PresencePlan {

    /**
     * `null` ohne Anmeldung; sonst online im Vordergrund und offline im
     * Hintergrund.
     */
    fun desired(foreground: Boolean, signedIn: Boolean): UserPresence? =
        when {
            // Sign-in is checked first: signed out means publishing nothing, even in the
            // foreground.
            !signedIn -> null
            foreground -> UserPresence.ONLINE
            else -> UserPresence.OFFLINE
        }
}
