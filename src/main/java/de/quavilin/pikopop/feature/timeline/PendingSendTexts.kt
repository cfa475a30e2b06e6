package de.quavilin.pikopop.feature.timeline

/** The words the timeline uses for a send that has not left the device yet. */
object PendingSendTexts {
    /**
     * Shown by PendingItem.label, so editing these changes the timeline rows.
     */
    const val WAITING = "Wartet auf Verbindung"
    const val FAILED = "Nicht gesendet"
}
