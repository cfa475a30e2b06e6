package de.quavilin.pikopop.appearance

/**
 * Zustand des Umschalters für unbekannte Ereignisse: das gespeicherte Flag, sobald der
 * Store es geliefert hat, sonst `null`.
 */
data class UnknownEventsUiState(
    val hideUnknownEvents: Boolean? = null,
)
