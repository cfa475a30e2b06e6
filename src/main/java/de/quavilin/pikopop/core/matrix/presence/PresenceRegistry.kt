package de.quavilin.pikopop.core.matrix.presence

/**
 * Zusammenlegen der Wünsche aller Beobachter zur Menge, die der Koordinator
 * tatsächlich abfragt.
 */
object PresenceRegistry {

    /**
     * Alle beobachteten Nutzer, jeder nur einmal — auch wenn mehrere Beobachter
     * denselben kennen.
     */
    fun merge(byWatcher: Map<String, List<String>>): List<String> =
        // Sortiert nach Beobachter, weil die Reihenfolge einer `Map` nicht
        // garantiert ist. So hängt die Reihenfolge der Runde nur davon ab, was
        // gewünscht wurde.
        byWatcher.entries.sortedBy { it.key }.flatMap { it.value }.distinct()
}
