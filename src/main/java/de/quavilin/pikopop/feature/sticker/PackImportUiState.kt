package de.quavilin.pikopop.feature.sticker

/**
 * Was der Importvorgang gerade zu zeigen hat.
 */
data class PackImportUiState(
    /** Dateiname des gewählten Archivs — nichts, solange noch keines gewählt ist. */
    val archiveName: String? = null,
    /** Vorschlag aus dem Dateinamen, die Autorin überschreibt ihn. */
    val packName: String = "",
    /** Wie viele Bilder das Archiv zum Import anbietet. */
    val importable: Int = 0,
    /** Beim Öffnen abgelehnt, mit Grund. */
    val rejected: List<ImportProblem> = emptyList(),
    /** Beim Hochladen gescheitert: sie fehlen im Pack, mit Grund. */
    val failed: List<ImportProblem> = emptyList(),
    val skipped: List<String> = emptyList(),
    /** Bilder, die der Import dem Pack hinzugefügt hat. */
    val imported: Int = 0,
    /** Bilder, die tatsächlich hochgeladen sind — Rückmeldung während des Vorgangs. */
    val uploaded: Int = 0,
    val busy: Boolean = false,
    /** Der Vorgang ist abgeschlossen, auch wenn einzelnes verloren ging. */
    val finished: Boolean = false,
    /** Fehlermeldung beim Öffnen des Archivs oder beim Anlegen des Packs. */
    val failure: String? = null,
) {
    /** Nur mit importierbaren Bildern, nicht während eines Vorgangs und nicht nach dessen Abschluss. */
    val canImport: Boolean get() = importable > 0 && !busy && !finished
}
