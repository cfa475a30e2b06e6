/*
 * Holds the German texts for the new-chat screen and turns a failed chat start into one message.
 * NewChatPresenter shows SEARCH_UNAVAILABLE when user search fails, and passes any failure from
 * reusing or creating a direct chat through failure.
 */
package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.DirectChatFailure
import de.quavilin.pikopop.core.matrix.model.DirectChatFailureKind

/** Strings for starting a chat, in one place. */
object NewChatTexts {

    const val TITLE = "Neuer Chat"

    const val INPUT_LABEL = "Matrix-ID oder Name"

    const val INPUT_PLACEHOLDER = "@name:server"
    const val START = "Chat starten"
    const val STARTING = "Chat wird angelegt …"

    const val THAT_IS_YOU = "Das bist du selbst."
    const val NOT_A_MATRIX_ID = "Das ist noch keine vollständige Matrix-ID. Sie sieht so aus: @name:server"
    const val SEARCH_UNAVAILABLE = "Die Benutzersuche ist gerade nicht erreichbar. Die Matrix-ID kannst du trotzdem eingeben."

    const val UNREACHABLE = "Der Server ist gerade nicht erreichbar. Prüf deine Verbindung und versuch es noch einmal."
    const val FORBIDDEN = "Der Server hat das Anlegen des Chats abgelehnt."

    fun unknownUser(userId: String): String = "Den Benutzer $userId gibt es nicht."

    /**
     * A null or blank detail, such as "  ", gives the plain sentence with no colon. Any other
     * detail is appended after the colon.
     */
    fun other(detail: String?): String =
        detail?.takeIf { it.isNotBlank() }
            ?.let { "Der Chat konnte nicht angelegt werden: $it" }
            ?: "Der Chat konnte nicht angelegt werden."

    /**
     * A Throwable that is not a DirectChatFailure has a null kind and lands in the last branch
     * with a null detail. userId appears only in the UnknownUser text.
     */
    fun failure(userId: String, failure: Throwable): String = when ((failure as? DirectChatFailure)?.kind) {
        DirectChatFailureKind.UnknownUser -> unknownUser(userId)
        DirectChatFailureKind.Unreachable -> UNREACHABLE
        DirectChatFailureKind.Forbidden -> FORBIDDEN
        DirectChatFailureKind.Other, null -> other((failure as? DirectChatFailure)?.detail)
    }
}
