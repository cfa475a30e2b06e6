/*
 * Turns a matrix.to web link or a `matrix:` URI into a MatrixLink, and returns Unknown for
 * anything it does not recognise. parse trims the input and picks a branch by scheme. Both
 * branches pull out the via parameters, split the path into percent-decoded, non-blank segments,
 * and pass them to single or event, which check the sigils.
 */
package de.quavilin.pikopop.core.matrix.link

import java.net.URLDecoder

/**
 * Zerlegt `matrix.to`-Links und `matrix:`-URIs in einen [MatrixLink].
 *
 * Verstanden wird:
 *
 * - `https://matrix.to/#/!id:server`
 * - `https://matrix.to/#/#alias:server`
 * - `https://matrix.to/#/@nutzer:server`
 * - dasselbe mit `?via=server` und ohne schließenden Schrägstrich
 * - Unterdomänen von `matrix.to`
 */
object MatrixToLink {

    fun parse(url: String): MatrixLink {
        val trimmed = url.trim()
        return when {
            trimmed.startsWith(MATRIX_SCHEME, ignoreCase = true) ->
                parseUri(trimmed.substring(MATRIX_SCHEME.length))
            else -> parseMatrixTo(trimmed)
        }
    }

    private fun parseMatrixTo(url: String): MatrixLink {
        // Der Host steht hinter `://`; Unterdomänen von matrix.to zählen mit.
        val host = url
            .substringAfter("://", "")
            .substringBefore('/')
            .substringBefore('?')
            .lowercase()
        // The dot is required, so `chat.matrix.to` is accepted and `notmatrix.to` is rejected.
        if (host != MATRIX_TO_HOST && !host.endsWith(".$MATRIX_TO_HOST")) {
            return MatrixLink.Unknown
        }
        // Only the text after the first `#/` is used, so `#/#alias:server` still keeps the alias's
        // own `#`.
        val fragment = url.substringAfter("#/", "")
        if (fragment.isBlank()) return MatrixLink.Unknown

        val via = viaOf(fragment)
        // Segments are decoded only after splitting, so an encoded `%2F` stays inside its segment.
        // Dropping blank segments makes a trailing slash harmless.
        val parts = fragment.substringBefore('?').split('/').map(::decode).filter { it.isNotBlank() }

        // One segment is a room or a user; two segments are a room followed by an event.
        return when (parts.size) {
            1 -> single(parts[0], via)
            2 -> event(parts[0], parts[1], via)
            else -> MatrixLink.Unknown
        }
    }

    /** Erkennt einen Bezeichner und optional ein Ereignis dahinter. */
    private fun parseUri(path: String): MatrixLink {
        val via = viaOf(path)
        val parts = path.substringBefore('?').split('/').map(::decode).filter { it.isNotBlank() }

        val identifier = when {
            // For example, `roomid/abc:server` becomes `!abc:server`. sigil also accepts a value
            // that already carries the prefix.
            parts.size >= 2 && parts[0] == "roomid" -> sigil('!', parts[1])
            parts.size >= 2 && parts[0] == "r" -> sigil('#', parts[1])
            parts.size >= 2 && parts[0] == "u" -> sigil('@', parts[1])
            else -> null
        } ?: return MatrixLink.Unknown

        return when {
            parts.size == 2 -> single(identifier, via)
            // `r/alias:server/e/xyz` yields an Event with id `$xyz`. Three segments, or more than
            // four, give Unknown.
            parts.size == 4 && parts[2] == "e" -> sigil('$', parts[3])
                ?.let { event(identifier, it, via) } ?: MatrixLink.Unknown
            else -> MatrixLink.Unknown
        }
    }

    private fun single(identifier: String, via: List<String>): MatrixLink = when {
        isRoom(identifier) -> MatrixLink.Room(identifier, via)
        isUser(identifier) -> MatrixLink.User(identifier)
        else -> MatrixLink.Unknown
    }

    private fun event(room: String, event: String, via: List<String>): MatrixLink =
        if (isRoom(room) && event.startsWith('$') && event.length >= 2) {
            MatrixLink.Event(room, event, via)
        } else {
            MatrixLink.Unknown
        }

    /**
     * This gives null when nothing but the sigil is left, for example for `!`.
     */
    private fun sigil(sigil: Char, value: String): String? =
        value.removePrefix(sigil.toString()).takeIf { it.isNotBlank() }?.let { sigil + it }

    /**
     * `&&` binds tighter than `||`. A room id needs any text after `!`, while an alias needs
     * non-blank text after `:`.
     */
    private fun isRoom(identifier: String) =
        identifier.startsWith('!') && identifier.length > 1 ||
            identifier.startsWith('#') && identifier.substringAfter(':', "").isNotBlank()

    private fun isUser(identifier: String) =
        identifier.startsWith('@') && identifier.substringAfter(':', "").isNotBlank()

    /**
     * `?via=a.org&x=1&via=b.org` gives `[a.org, b.org]`. Without a `?`, the result is empty.
     */
    private fun viaOf(source: String): List<String> =
        source.substringAfter('?', "")
            .split('&')
            .mapNotNull { it.substringAfter("via=", "").takeIf { v -> v.isNotBlank() && it.startsWith("via=") } }
            .map(::decode)

    /** Löst Prozentkodierung auf; schlägt das fehl, bleibt der Wert unverändert. */
    private fun decode(value: String): String =
        runCatching { URLDecoder.decode(value, "UTF-8") }.getOrDefault(value)

    /**
     * parse compares this prefix ignoring case.
     */
    private const val MATRIX_SCHEME = "matrix:"
    private const val MATRIX_TO_HOST = "matrix.to"
}

/**
 * Präfix für `matrix.to`-Links auf einen Bezeichner.
 */
const val MATRIX_TO_ROOM_PREFIX = "https://matrix.to/#/"
