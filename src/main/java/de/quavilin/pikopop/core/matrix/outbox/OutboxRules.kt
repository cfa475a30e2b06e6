package de.quavilin.pikopop.core.matrix.outbox

import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.sync.NetworkErrorClassifier

/**
 * Die Regeln der Sendewarteschlange: was sich erholt, welche Zeit als
 * Wartefrist gilt und wann ein Eintrag fällig wird.
 *
 * Alles ist Funktion über (Bestand, Uhrzeit). Die Uhrzeit kommt von außen,
 * deshalb gibt es hier keine Wand­uhr und keinen Schlaf.
 */
object OutboxRules {

    /** Versuche, bevor ein Eintrag endgültig liegen bleibt. */
    const val MAX_ATTEMPTS = 5

    /** Wartefrist nach dem ersten Fehlversuch; verdoppelt sich bis zur Decke. */
    const val INITIAL_BACKOFF_MILLIS = 2_000L

    /** Nie länger als fünf Minuten warten. */
    const val MAX_BACKOFF_MILLIS = 5L * 60L * 1000L

    /**
     * Ob ein Fehler den Eintrag nicht verwirft, sondern stehen lässt: ohne
     * Grund, bei fehlender Sitzung oder wenn das Gerät offline ist.
     */
    fun recoverable(reason: String?): Boolean =
        reason == null ||
            reason.contains(NO_SESSION_FOR_SEND, ignoreCase = true) ||
            NetworkErrorClassifier.isOffline(reason)

    /** Dauerhaft fehlgeschlagen ist, was nicht mehr von allein heilt oder weil
     *  einfach zu oft probiert wurde. */
    fun kindOf(entry: PendingSend): PendingKind =
        if (!entry.recoverable || entry.attempts >= MAX_ATTEMPTS) PendingKind.Failed
        else PendingKind.Waiting

    /**
     * Verdoppelt die Wartezeit bis zur Decke. Das erste Warten ist die
     * Anfangsfrist.
     */
    fun backoffFor(attempts: Int): Long {
        // Zero or negative attempts mean no wait.
        if (attempts <= 0) return 0
        var wait = INITIAL_BACKOFF_MILLIS
        // Each step is capped so large attempt counts cannot overflow. Examples: 1 → 2000, 2 →
        // 4000, 8 → 256000, 9 → 512000, which is capped to 300000.
        repeat(attempts - 1) { wait = (wait * 2).coerceAtMost(MAX_BACKOFF_MILLIS) }
        return wait.coerceAtMost(MAX_BACKOFF_MILLIS)
    }

    /**
     * Nachrichten verlassen die Schlange in der Reihenfolge, in der sie
     * entstanden sind; bei Gleichstand entscheidet die Id.
     */
    fun ordered(pending: List<PendingSend>): List<PendingSend> =
        pending.sortedWith(compareBy({ it.composedAtMillis }, { it.id }))

    /**
     * Only this room's entries, sorted by composed time and then by id, as in ordered.
     */
    fun forRoom(pending: List<PendingSend>, roomId: String): List<PendingSend> =
        pending.filter { it.roomId == roomId }.let(::ordered)

    /** Nach einem fehlgeschlagenen Versuch: einen Schlag mehr auf dem Konto und
     *  ein neuer, späterer Abgabetermin. */
    fun afterAttempt(entry: PendingSend, nowMillis: Long, reason: String?, recoverable: Boolean): PendingSend {
        // This includes the try that just failed. At MAX_ATTEMPTS (5), kindOf reports Failed even
        // when recoverable is true, so that backoff never runs.
        val attempts = entry.attempts + 1
        return entry.copy(
            attempts = attempts,
            lastReason = reason,
            recoverable = recoverable,
            nextAttemptAtMillis = nowMillis + backoffFor(attempts),
        )
    }

    /**
     * Setzt einen Eintrag für einen Neuversuch von Hand zurück: Zähler auf
     * null, kein Fehler mehr und sofort fällig.
     */
    fun afterManualRetry(entry: PendingSend, nowMillis: Long): PendingSend =
        entry.copy(recoverable = true, attempts = 0, nextAttemptAtMillis = nowMillis, lastReason = null)

    /** Was jetzt abgegeben werden darf: wartend und abgelaufen. */
    fun due(pending: List<PendingSend>, nowMillis: Long): List<PendingSend> =
        ordered(pending.filter { kindOf(it) == PendingKind.Waiting && it.nextAttemptAtMillis <= nowMillis })

    /**
     * Wie lange schlafen? Der früheste Abgabetermin unter den Wartenden –
     * `null`, wenn nichts wartet. Fehlgeschlagene zählen dabei nicht mit.
     */
    fun millisUntilDue(pending: List<PendingSend>, nowMillis: Long): Long? =
        pending
            .filter { kindOf(it) == PendingKind.Waiting }
            .minOfOrNull { (it.nextAttemptAtMillis - nowMillis).coerceAtLeast(0) }
}
