package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.DirectChatFailure
import de.quavilin.pikopop.core.matrix.model.DirectChatFailureKind
import java.io.IOException
import org.matrix.rustcomponents.sdk.ClientException
import org.matrix.rustcomponents.sdk.ErrorKind

/** Teil der Fehlerdetails, an dem ein 404 des Servers erkennbar ist. */
private const val STATUS_NOT_FOUND = "status_code: 404"

/** Fehlermeldung, nach der die Anfrage den Server nie erreicht hat. */
private const val REQUEST_NEVER_SENT = "error sending request"

/**
 * Übersetzt Fehler beim Anlegen eines Direktchats in [DirectChatFailure].
 */
object DirectChatFailures {
    /**
     * An already translated failure passes through unchanged, so translating a result twice leaves
     * it as it was.
     */
    fun of(failure: Throwable): DirectChatFailure = when (failure) {
        is DirectChatFailure -> failure
        is ClientException.MatrixApi -> ofServerAnswer(failure)
        is ClientException.Generic -> ofGeneric(failure)
        is IOException -> DirectChatFailure(DirectChatFailureKind.Unreachable, failure.message)
        else -> DirectChatFailure(DirectChatFailureKind.Other, failure.message)
    }

    /**
     * Wie ein fehlgeschlagenes Nachschlagen eines Profils gesehen wird.
     *
     * @return [DirectChatFailureKind.UnknownUser], wenn der Server das Profil nicht kennt,
     *   sonst `null`
     */
    fun ofProfileLookup(failure: Throwable): DirectChatFailure? =
        (failure as? ClientException.MatrixApi)?.takeIf { api ->
            api.kind == ErrorKind.NotFound || (api.details ?: "").contains(STATUS_NOT_FOUND)
        }?.let { api ->
            DirectChatFailure(DirectChatFailureKind.UnknownUser, api.msg)
        }

    /**
     * NotFound is not singled out here and ends up as Other, unlike in ofProfileLookup.
     */
    private fun ofServerAnswer(answer: ClientException.MatrixApi): DirectChatFailure = when (answer.kind) {
        ErrorKind.Forbidden -> DirectChatFailure(DirectChatFailureKind.Forbidden, answer.msg)
        // These connection kinds count as Unreachable, the same as an IOException.
        ErrorKind.ConnectionFailed, ErrorKind.ConnectionTimeout ->
            DirectChatFailure(DirectChatFailureKind.Unreachable, answer.msg)
        else -> DirectChatFailure(DirectChatFailureKind.Other, answer.msg)
    }

    /** Unerreichbar nur, wenn die Meldung sagt, dass die Anfrage nie gesendet wurde. */
    private fun ofGeneric(failure: ClientException.Generic): DirectChatFailure =
        if (failure.msg.contains(REQUEST_NEVER_SENT, ignoreCase = true)) {
            // Matched on the message text, ignoring case. Any other Generic error becomes Other,
            // even one caused by the network.
            DirectChatFailure(DirectChatFailureKind.Unreachable, failure.msg)
        } else {
            DirectChatFailure(DirectChatFailureKind.Other, failure.msg)
        }
}

/**
 * Ersetzt den Fehler eines gescheiterten Ergebnisses durch seine [DirectChatFailure];
 * ein Erfolg bleibt unverändert.
 */
fun <T> Result<T>.asDirectChatResult(): Result<T> =
    exceptionOrNull()?.let { Result.failure(DirectChatFailures.of(it)) } ?: this
