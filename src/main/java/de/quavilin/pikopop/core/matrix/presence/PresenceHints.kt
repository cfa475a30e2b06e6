package de.quavilin.pikopop.core.matrix.presence

import de.quavilin.pikopop.core.matrix.model.UserPresence

/**
 * Ein Kästchen an einem Eintrag, das **nur** zeigt, wer online ist — oder
 * abwesend.
 *
 * Offline und Unbekanntes bekommen kein Kästchen.
 */
object PresenceHints {

    /** Das Kästchen für diese Anwesenheit — oder `null`, wenn nichts anzuzeigen ist. */
    fun of(presence: UserPresence?): PresenceHint? =
        when (presence) {
            UserPresence.ONLINE -> PresenceHint(PresenceTexts.ONLINE, isActive = true)
            // Away shows a label but no glow; isActive stays true only for ONLINE.
            UserPresence.UNAVAILABLE -> PresenceHint(PresenceTexts.AWAY, isActive = false)
            // Offline *und* unbekannt: beides schweigt.
            UserPresence.OFFLINE, null -> null
        }
}
