package de.quavilin.pikopop.feature.auth

import de.quavilin.pikopop.core.matrix.model.HomeserverInfo

/**
 * User-facing copy of [AuthUiState], in German.
 *
 * Everything here is assembled from fixed templates and counts only — the homeserver's own error
 * body and the raw exception text stay out.
 */
object AuthMessages {
    const val IDLE = "Gib den Namen deines Homeservers ein"
    const val RESOLVING = "Server wird geprüft …"
    const val UNREACHABLE = "Server nicht erreichbar"
    const val NOT_A_HOMESERVER = "Dort ist kein Matrix-Homeserver zu finden"
    const val UNSUPPORTED = "Dieser Homeserver bietet weder MAS/OIDC noch die Anmeldung mit Passwort"
    const val NO_BROWSER = "Es ist kein Browser installiert, der die Anmeldung öffnen kann"
    const val WAITING_FOR_BROWSER = "Die Anmeldung läuft im Browser weiter"
    const val CANCELLED = "Anmeldung abgebrochen"
    const val CANCEL_SIGN_IN = "Anmeldung abbrechen"
    const val STATE_MISMATCH = "Die Anmeldung konnte nicht überprüft werden"
    const val MISSING_CREDENTIALS = "Bitte Benutzername und Passwort eingeben"
    const val WRONG_CREDENTIALS = "Benutzername oder Passwort stimmt nicht"
    const val RATE_LIMITED = "Zu viele Anmeldeversuche — bitte kurz warten"

    /** "… bitte 42 Sekunden warten" when the server told us how long, the plain variant otherwise. */
    fun rateLimited(retryAfterMillis: Long?): String {
        // A missing, zero or negative delay falls back to the plain text, so "0 Sekunden" never
        // appears.
        if (retryAfterMillis == null || retryAfterMillis <= 0) {
            return RATE_LIMITED
        }
        // This rounds up so the wait is never understated: 1500 ms gives 2 and 1 ms gives 1.
        val seconds = Math.ceil(retryAfterMillis / 1000.0).toLong()
        return "Zu viele Anmeldeversuche — bitte $seconds Sekunden warten"
    }

    fun reachable(info: HomeserverInfo): String {
        val host = info.baseUrl.removePrefix("https://").removePrefix("http://").trimEnd('/')
        // Password login takes the label whenever it is advertised. Any other supported server is
        // labelled MAS.
        val method = if (info.usesPasswordLogin) "Anmeldung mit Passwort" else "Anmeldung über MAS"
        return "Erreichbar · $method · $host"
    }
}
