package de.quavilin.pikopop.core.matrix.presence

/** Eine Runde: wer als Nächstes abzufragen ist, und die Stelle, an der die nächste beginnt. */
data class PresenceRound(val userIds: List<String>, val nextCursor: Int)
