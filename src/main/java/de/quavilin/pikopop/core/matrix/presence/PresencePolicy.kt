package de.quavilin.pikopop.core.matrix.presence

/**
 * Die Zahlen, nach denen Anwesenheit veröffentlicht und abgefragt wird —
 * bewußt **ohne Android und SDK**.
 */
object PresencePolicy {

    /** Abstand zwischen zwei Herzschlägen in Millisekunden. */
    const val HEARTBEAT_INTERVAL_MILLIS: Long = 15_000

    /** Auffrischungsintervall in Millisekunden. */
    const val REFRESH_INTERVAL_MILLIS: Long = 60_000

    /** Wie viele Nutzer wir höchstens in einer Runde nach ihrer Anwesenheit fragen. */
    const val USERS_PER_ROUND: Int = 20

    /**
     * Wen diese Runde als Nächstes zu fragen ist — und die Stelle, an der die
     * folgende weiterzählt.
     *
     * Auf höchstens [cap] Nutzer (mindestens einen) gedeckelt, damit eine lange
     * Liste nicht auf einmal abgefragt wird.
     */
    fun round(watched: List<String>, cursor: Int, cap: Int = USERS_PER_ROUND): PresenceRound {
        // An empty list asks nobody and resets the cursor; mod by size zero would throw.
        if (watched.isEmpty()) return PresenceRound(emptyList(), 0)
        // `mod` statt `%`, weil `%` bei negativer Zahl negativ bleibt und der
        // Index sonst aus der Liste fiele.
        val start = cursor.mod(watched.size)
        // Clamped to 1..size: no user repeats within a round, and cap 0 still asks one.
        val taken = cap.coerceIn(1, watched.size)
        // Example: five users, cursor 3, cap 2 gives indices 3 and 4; next cursor 0.
        return PresenceRound(
            userIds = List(taken) { i -> watched[(start + i).mod(watched.size)] },
            nextCursor = (start + taken).mod(watched.size),
        )
    }
}
