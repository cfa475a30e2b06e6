/*
 * Turns recorded pushes into German display lines, one per entry, each with the receive time, the
 * outcome with its duration or an unfinished note, and a note when the process had only just
 * started.
 */
package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.model.PushLogEntry
import de.quavilin.pikopop.core.matrix.model.PushLogResult

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Eine Verarbeitung, die kurz nach dem Start des Prozesses anschlug, weckte ihn eigens. */
const val COLD_START_MILLIS = 5_000L

/** Der Stapel der letzten Pushes als Zeilen, die ohne Prüfung erscheinen. */
internal object PushLogLines {
    /**
     * Sole line for an empty log, so the result is never empty.
     */
    const val NONE = "Noch kein Push aufgezeichnet."

    private val TIME = DateTimeFormatter.ofPattern("dd.MM. HH:mm:ss", Locale.GERMANY)

    fun of(
        entries: List<PushLogEntry>,
        zone: ZoneId,
    ): List<String> =
        if (entries.isEmpty()) {
            listOf(NONE)
        } else {
            entries.map { entry -> line(entry, zone) }
        }

    private fun line(
        entry: PushLogEntry,
        zone: ZoneId,
    ): String {
        val time = TIME.format(Instant.ofEpochMilli(entry.receivedAtMillis).atZone(zone))
        val finished = entry.result
        val finishedAt = entry.finishedAtMillis
        // Either value missing marks the push as never finished.
        val outcome =
            if (finished == null || finishedAt == null) {
                "angekommen, nie fertig geworden"
            } else {
                "${word(finished)} nach ${duration(finishedAt - entry.receivedAtMillis)}"
            }
        // Ages under 5000 ms get the note: 4999 does, 5000 does not.
        val cold = if (entry.processAgeMillis < COLD_START_MILLIS) ", App frisch gestartet" else ""
        return "$time · $outcome$cold"
    }

    private fun word(result: PushLogResult): String =
        when (result) {
            PushLogResult.Shown -> "angezeigt"
            PushLogResult.Withdrawn -> "zurückgezogen"
            PushLogResult.Filtered -> "von den Push-Regeln stumm"
            PushLogResult.NotFound -> "Nachricht nicht gefunden"
            PushLogResult.NoSession -> "keine Sitzung"
            PushLogResult.Unresolvable -> "nicht auflösbar"
            PushLogResult.Malformed -> "unlesbar"
            PushLogResult.Probe -> "Testpush"
            PushLogResult.Crashed -> "abgestürzt"
        }

    private fun duration(millis: Long): String {
        // Negative differences clamp to zero.
        val safe = millis.coerceAtLeast(0)
        // Under a minute one German decimal, 1234 ms gives 1,2 s; from a minute on whole units,
        // 83500 ms gives 1 min 23 s.
        return if (safe < 60_000) {
            "%.1f s".format(Locale.GERMANY, safe / 1000.0)
        } else {
            "${safe / 60_000} min ${safe % 60_000 / 1000} s"
        }
    }
}
