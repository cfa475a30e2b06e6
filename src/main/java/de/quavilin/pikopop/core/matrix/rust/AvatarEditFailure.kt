package de.quavilin.pikopop.core.matrix.rust

import org.matrix.rustcomponents.sdk.ClientException
import org.matrix.rustcomponents.sdk.ErrorKind

/**
 * Wie ein gescheitertes Profilbild zu erklären ist.
 */
internal object AvatarEditFailure {
    /**
     * @param failure was der Aufruf ans Profil geworfen hat
     *
     * @return ein Satz für die Anzeige: bei einem Verbot des Servers ein fester Text, sonst die
     *   Meldung des Fehlers oder, fehlt sie, ein allgemeiner Text
     */
    fun reasonOf(failure: Throwable): String {
        // Only a MatrixApi error of kind Forbidden gets the fixed text. Other kinds fall through
        // to their own message.
        if ((failure as? ClientException.MatrixApi)?.kind == ErrorKind.Forbidden) {
            return "Dieser Server erlaubt es nicht, das Profilbild zu ändern"
        }
        // A blank message counts as missing, so the general text is shown instead.
        val message = failure.message?.takeIf(String::isNotBlank)
        return message ?: "Das Profilbild konnte nicht gespeichert werden"
    }
}
