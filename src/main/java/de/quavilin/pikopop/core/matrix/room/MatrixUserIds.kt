package de.quavilin.pikopop.core.matrix.room

/*
 * Reine, SDK-freie Kernlogik zum Prüfen und Normalisieren von Matrix-User-IDs.
 *
 * Sie erzeugt weder Matrix-SDK- noch Android-Typen, erkennt die Form `@localpart:domain`
 * und schreibt keine Domain fest.
 */

/** Höchstlänge einer User-ID in Zeichen. */
private const val MAX_USER_ID_LENGTH = 255

/** Form `@localpart:domain` mit optionalem Port; Domain als Hostname oder IPv6-Literal in Klammern. */
private val USER_ID = Regex("""^@[^\s:]+:(\[[0-9A-Fa-f:.]+]|[A-Za-z0-9.-]+)(:\d{1,5})?$""")

/**
 * Validation checks the string as given, so leading or trailing spaces make it fail. Length counts
 * UTF-16 chars, not bytes.
 */
object MatrixUserIds {
    /** Prüft Länge und Form der ID, ohne Netzwerkrückfragen. */
    fun isValid(candidate: String): Boolean =
        candidate.length <= MAX_USER_ID_LENGTH && USER_ID.matches(candidate)

    /** Entfernt ausschließlich äußere Leerraumartefakte; keine heuristische Domain-Ergänzung. */
    fun normalize(raw: String): String = raw.trim()
}
