package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.UserMatch
import de.quavilin.pikopop.core.matrix.room.MatrixUserIds

/**
 * Alles, was der Dialog „neuer Chat" zeigen kann.
 *
 * Reine Daten, ohne Android-Bezug; die abgeleiteten Werte sitzen hier, damit
 * jede Stelle denselben Wert aus demselben Zustand liest.
 *
 * @param input Freitext der ID-Zeile, so wie er getippt wurde.
 * @param ownUserId Eigene User-ID; daraus entsteht die „Das bist du selbst."-Prüfung.
 * @param searchProblem Technisches Problem der Vorschlagssuche.
 */
data class NewChatUiState(
    val input: String = "",
    val ownUserId: String? = null,
    val matches: List<UserMatch> = emptyList(),
    val searchProblem: String? = null,
    val starting: Boolean = false,
    val error: String? = null,
    /** Der angelegte Chat, zu dem der Dialog springen soll. */
    val roomToOpen: String? = null,
) {
    /** Die bereinigte Matrix-ID aus der Eingabe. */
    val userId: String get() = MatrixUserIds.normalize(input)

    /**
     * Hinweis an diese Zeile, `null`, solange es nichts zu sagen gibt.
     *
     * Eine leere Zeile bekommt keinen Hinweis.
     */
    val inputProblem: String? get() = when {
        // An empty line gets no hint, but canStart still blocks it through its own isNotEmpty
        // check.
        userId.isEmpty() -> null
        // The validity check comes first, so an incomplete ID never gets the "this is you" hint.
        !MatrixUserIds.isValid(userId) -> "Das ist noch keine vollständige Matrix-ID. Sie sieht so aus: @name:server"
        // This compares the normalized ID. With ownUserId still null, the self-check never
        // matches.
        userId == ownUserId -> "Das bist du selbst."
        else -> null
    }

    /** Ob der Chat jetzt gestartet werden darf. */
    val canStart: Boolean
        get() = userId.isNotEmpty() && inputProblem == null && !starting && roomToOpen == null

    /** Beschriftung der Start-Schaltfläche. */
    val startLabel: String get() = when {
        // The label only depends on starting; canStart is false in the same state.
        starting -> "Chat wird angelegt …"
        else -> "Chat starten"
    }
}
