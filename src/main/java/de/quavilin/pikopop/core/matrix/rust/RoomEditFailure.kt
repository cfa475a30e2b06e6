package de.quavilin.pikopop.core.matrix.rust

import org.matrix.rustcomponents.sdk.ClientException
import org.matrix.rustcomponents.sdk.ErrorKind

/**
 * Die Zeile, die nach einem fehlgeschlagenen Speichern erscheint.
 */
internal object RoomEditFailure {
    /**
     * Fehlende Berechtigung bekommt einen eigenen Text. Sonst gilt die
     * Fehlermeldung selbst, wenn sie nicht leer ist, und zuletzt ein
     * allgemeiner Hinweis.
     */
    fun reasonOf(failure: Throwable): String {
        // Only a MatrixApi exception carries a kind. Any other throwable gives null and falls
        // through to its message.
        val kind = (failure as? ClientException.MatrixApi)?.kind
        return when {
            kind == ErrorKind.Forbidden -> "Dazu fehlt dir die Berechtigung in diesem Raum"
            else -> failure.message?.takeUnless { it.isBlank() }
                ?: "Die Änderung konnte nicht gespeichert werden"
        }
    }
}
