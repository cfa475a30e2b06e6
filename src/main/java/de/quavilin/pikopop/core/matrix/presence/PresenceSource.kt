package de.quavilin.pikopop.core.matrix.presence

import de.quavilin.pikopop.core.matrix.model.PresenceReading

/**
 * Liest die Anwesenheit anderer Nutzer.
 */
interface PresenceSource {

    /** Die Anwesenheit des Nutzers [userId] — bekannt oder unbekannt. */
    suspend fun read(userId: String): PresenceReading
}
